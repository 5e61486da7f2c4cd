/*
 * Checks that when the rewarded ad fails to load, pressing the watch-video button shows the "ads
 * unavailable" toast. AppUtils.launchRewardedAd starts RewardedAdActivity, and the test builds the
 * activity from that captured intent.
 */
package com.welsaro.screenlock;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.AppUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdActivityTest {

    @Test
    public void watchingAnAdThatFailsToLoadSaysNoAdIsAvailable() throws Exception {
        Launcher.startProviders(RuntimeEnvironment.getApplication());
        AppUtils.launchRewardedAd(false); // the main screen's REMOVE_ADS row
        RewardedAdActivity activity = Robolectric.buildActivity(RewardedAdActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // A second of main-looper time lets work posted during setup, such as the load attempt,
        // run to its end before the button is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.watch_video_btn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The message is compared to the activity's own string resource, so the check holds in any
        // locale.
        assertEquals(activity.getString(R.string.ads_is_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
