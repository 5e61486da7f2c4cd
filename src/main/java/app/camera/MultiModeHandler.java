package app.camera;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.camera2.TotalCaptureResult;
import android.util.JsonReader;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.welsaro.screenlock.PhoneShakingSettingActivity;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;

import app.base.BaseDialogFragment;
import app.util.AppUtils;

import d8.c0_2;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

/**
 * mode selects behaviour only in the methods that switch on it. The others ignore it.
 */
public final class MultiModeHandler implements m.a_2, a4.s_2.a_2, b9.g_2.a_2, e8.a_2.a_3, l6.d_2, BaseDialogFragment.PositiveListener, v7.f_2, BaseDialogFragment.NegativeListener {
    public final int mode;

    public MultiModeHandler(int i) {
        this.mode = i;
    }

    @Override
    public final Object apply_2(final Object obj) {
        // Mode 0 always answers false. Every other mode throws, wrapping the given cause.
        switch (this.mode) {
            case 0:
                TotalCaptureResult result = (TotalCaptureResult) obj;
                return Boolean.FALSE;
            default:
                Throwable cause = (Throwable) obj;
                q3.b_2 instance = a4.s_2.u;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", cause);
        }
    }

    @Override
    public final String b(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Falls back to an empty string when no application info is available.
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override
    public final Object d(JsonReader jsonReader) throws IOException {
        String name = null;
        o8.d_2 instance = e8.a_2.a;
        // Keys may come in any order and unknown keys are skipped. name, importance and frames are
        // all required.
        jsonReader.beginObject();
        Integer importance = null;
        c0_2 frames = null;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            switch (nextName) {
                case "importance":
                    importance = Integer.valueOf(jsonReader.nextInt());
                    break;
                case "name":
                    String nextString = jsonReader.nextString();
                    if (nextString == null) {
                        throw new NullPointerException("Null name");
                    }
                    name = nextString;
                    break;
                case "frames":
                    frames = e8.a_2.c(jsonReader, new a4.p_2(4));
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // Each missing key adds a leading space, e.g. "Missing required properties: importance
        // frames", so every absent field is reported together.
        String missing = name == null ? " name" : "";
        if (importance == null) {
            missing = missing.concat(" importance");
        }
        if (frames == null) {
            missing = a5.g_2.f(missing, " frames");
        }
        if (missing.isEmpty()) {
            return new d8.r_2(name, importance.intValue(), frames);
        }
        throw new IllegalStateException("Missing required properties:".concat(missing));
    }

    @Override
    public final Object e(v7.t_2 container) {
        // Mode 0 returns the shared scheduled executor. Other modes build the messaging component
        // from the container.
        switch (this.mode) {
            case 0:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            default:
                return FirebaseMessagingRegistrar.a(container);
        }
    }

    @Override // app.base.BaseDialogFragment.PositiveListener
    public final void onPositive() {
        // Positive confirmation does nothing in any mode.
        switch (this.mode) {
            case 6:
                return;
            case 7:
                int defaultValue = PhoneShakingSettingActivity.DEFAULT_VALUE;
                return;
            case 8:
                int zeroIndex = SimiLabActivity.ZERO_INDEX;
                return;
            default:
                int defaultMode = ScreenRecorderSettingActivity.DEFAULT_MODE;
                return;
        }
    }

    @Override
    public final String i(float f) {
        int[] values = com.jaredrummler.android.colorpicker.d_2.H;
        // Maps 0–255 to a percentage, truncating toward zero: 128 gives 50%, 255 gives 100%.
        return String.format(Locale.getDefault(), "%d%%", Integer.valueOf((int) ((f * 100.0d) / 255.0d)));
    }

    @Override // app.base.BaseDialogFragment.NegativeListener
    public final void onNegative() {
        // The mode value is passed straight through as the FAQ selector.
        AppUtils.openFaq(this.mode);
    }
}
