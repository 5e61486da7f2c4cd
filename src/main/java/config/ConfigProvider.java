/*
 * Defines the configuration source that ConfigMgr reads. init and release bracket its use, and the
 * typed getters return boxed values so that null can signal that no value is present.
 */
package config;

import android.content.Context;

import com.welsaro.screenlock.util.RemoteConfigMgr.ConfigCallback;

public interface ConfigProvider {

    void init(Context cxt);

    void release();

    Boolean getBoolean(String key);

    Long getLong(String key);

    String getString(String key);

    void setUpdateInterval(long intervalInSeconds);

    void addListener(ConfigListener listener);

    void setCallback(ConfigCallback listener);

    void removeUpdateListener(ConfigListener listener);

    void fetch(long cacheExpirationSeconds);

}
