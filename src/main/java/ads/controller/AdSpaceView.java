/*
 * One ad source's view as AdController drives it: loadAd then startLoading, optionally show, pause
 * or resume, finally destroy.
 */
package ads.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.welsaro.base.ad.AdConfigDOBase;

public interface AdSpaceView {

    AdConfigDOBase getAdConfig();

    void destroy();

    void loadAd(Context context, AdConfigDOBase adConfig, ViewGroup container, AdController.ControllerCallback listener);


    void pause();

    void resume();

    void show();

    void startLoading();
}
