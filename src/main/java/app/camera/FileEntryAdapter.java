package app.camera;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.material.textfield.TextInputLayout;
import com.welsaro.screenlock.SettingsActivity;

import app.base.BaseDialogFragment;
import app.ui.AnimationSettingFragment;
import app.util.AppUtils;
import app.util.BackupManager;

import java.io.IOException;

/**
 * Stateless callbacks that have no target. The type field alone picks the behaviour.
 */
public final class FileEntryAdapter implements arch.Function, persistence.EventStore.Step, TextInputLayout.f_2,
        json.ReportJson.ObjectParser, registry.EventDispatcher.Action, BaseDialogFragment.PositiveListener,
        BaseDialogFragment.CancelListener {
    public final int type;

    public FileEntryAdapter(int type) {
        this.type = type;
    }

    /**
     * Type 0 maps a completed Void result to TRUE. Any other type wraps the throwable as the cause
     * of a SynchronizationException.
     */
    @Override
    public final Object apply(Object value) {
        switch (type) {
            case 0:
                {
                    Void unused = (Void) value;
                    return Boolean.TRUE;
                }
            default:
                {
                    Throwable e = (Throwable) value;
                    encoding.PayloadEncoding defaultEncoding = persistence.EventStore.ENCODING;
                    throw new SynchronizationException("Timed out while trying to open db.", e);
                }
        }
    }

    @Override
    public final void invoke(Object value, registry.ListenerHolder.Key key) {
        ((registry.Handle) value).release();
    }

    @Override
    public final Object parse(JsonReader reader) throws IOException {
        encoders.JsonTransform transform = json.ReportJson.TRANSFORM;
        reader.beginObject();
        String filename = null;
        byte[] contents = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (!name.equals("filename")) {
                if (!name.equals("contents")) {
                    reader.skipValue();
                    continue;
                }
                // 2 is Base64.NO_WRAP
                contents = Base64.decode(reader.nextString(), 2);
                if (contents == null) {
                    throw new NullPointerException("Null contents");
                }
                continue;
            }
            filename = reader.nextString();
            if (filename == null) {
                throw new NullPointerException("Null filename");
            }
        }
        reader.endObject();
        String missing;
        // The error names every absent field. With both missing, the message is "Missing required
        // properties: filename contents".
        if (filename == null) {
            missing = " filename";
        } else {
            missing = "";
        }
        if (contents == null) {
            missing = missing.concat(" contents");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new model.ReportFile(filename, contents);
    }

    @Override
    public final void onPositive() {
        switch (type) {
            case 5:
                {
                    int init = AnimationSettingFragment.CLASS_INIT;
                    return;
                }
            case 8:
                {
                    int init = BackupManager.CLASS_INIT;
                    return;
                }
            default:
                {
                    Context context = AppUtils.appContext;
                    return;
                }
        }
    }

    @Override
    public final void onCancel() {
        int init = SettingsActivity.CLASS_INIT;
    }
}
