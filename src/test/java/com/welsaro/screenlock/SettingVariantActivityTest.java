/*
 * Checks the settings screen of an app with no purchase. The premium, subscription and purchase
 * flags are all false, while all functions stay enabled. After the banner load fails, ads are
 * marked disabled and the ad space is absent, hidden or empty. The test then clicks list rows
 * found by view tag: an ad-gated toggle flips its setting, REMOVE_ADS starts RewardedAdActivity,
 * and both FEEDBACK and the translator dialog's negative button start a mailto: SENDTO intent.
 */
package com.welsaro.screenlock;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welsaro.floatingbutton.Launcher;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.util.UtilsKeep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.AppSettings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingVariantActivityTest {

    @Test
    public void unpaidAppOffersRewardedAdAndShowsNoAdAfterFailedLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.startProviders(app);

        SettingVariantActivity settings = Robolectric.buildActivity(SettingVariantActivity.class).setup().get();
        // Ten seconds of looper time let work posted during setup, including the banner load
        // attempt, finish before the flags are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        // no purchase: the app is unpaid and runs with ads
        assertFalse(AppSettings.isPremium());
        assertFalse(AppSettings.getInstance().isSubscribed());
        assertFalse(AppSettings.getInstance().isPurchased());
        assertTrue(UtilsKeep.isAllFunctionEnabled());

        // the stand-in's banner load fails: the ad space stays empty and ads are off
        assertTrue(settings.adsDisabled);
        ViewGroup adSpace = settings.getAdSpace();
        // Any of the three states counts as no ad shown, so the check does not depend on how the
        // activity empties the space.
        assertTrue(adSpace == null || adSpace.getVisibility() != View.VISIBLE || adSpace.getChildCount() == 0);

        // with no ad loaded, an ad-gated row runs its toggle instead of the ad click message
        ListView list = settings.findViewById(R.id.listview);
        // The list is measured and laid out at 1080 by 5000 so that its rows exist as children;
        // findViewWithTag finds nothing otherwise.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // The starting value is recorded so the check only asks that the toggle flipped, whatever
        // its default.
        boolean before = AppSettings.getInstance().useNativeBoomMenu();
        list.findViewWithTag("BOOM_MENU_NATIVE").performClick();
        shadowOf(getMainLooper()).idle();
        assertNotEquals(before, AppSettings.getInstance().useNativeBoomMenu());
        // The toast check confirms the click ran the toggle and was not turned into the ad-click
        // message.
        assertNotEquals(app.getString(R.string.ad_click_message), ShadowToast.getTextOfLatestToast());

        // the unpaid app lists "Remove ads", which asks for the rewarded ad
        list.layout(0, 0, 1080, 5000);
        View removeAds = list.findViewWithTag("REMOVE_ADS");
        int position = list.getPositionForView(removeAds);
        // The position comes from the view and the id from the list, so the click reaches the
        // list's item listener as a tap would.
        list.performItemClick(removeAds, position, list.getItemIdAtPosition(position));
        assertEquals(RewardedAdActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // "Send feedback" opens the mail screen with the report
        View feedback = list.findViewWithTag("FEEDBACK");
        position = list.getPositionForView(feedback);
        list.performItemClick(feedback, position, list.getItemIdAtPosition(position));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the action and the bare mailto: data are asserted, not the message contents.
        assertEquals("mailto:", mail.getDataString());

        // the translators' dialog writes its mail the same way
        settings.showTranslatorDialog();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("mailto:", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
