package app.camera;

import android.text.format.DateUtils;
import android.util.JsonReader;

import androidx.work.ListenableWorker;

import billing.BillingListener;
import support.BillingSession;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.IconItemClickListener;
import com.welsaro.screenlock.SimiLabActivity;
import com.welsaro.screenlock.screenrecorder.ScreenRecorderSettingActivity;
import com.welsaro.screenlock.util.JobMgr;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.SubscriptionManager;
import crash.ReportJson;
import crashdata.BuildIdEntry;
import crashdata.CrashReport;
import crashsend.ReportTransform;
import app.base.BaseDialogFragment;
import encoders.Encoder;
import futures.Resolver;
import mapping.Mapper;
import module.ModuleInitializer;
import module.ModuleRegistry;
import stats.Tracker;
import strings.ErrorLogger;
import tasks.FailureListener;
import tasks.TaskContinuation;
import app.ui.AppPickerDialog;
import ui.IconManager;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;

/**
 * One object serves several callback roles; the constructor's kind picks the behaviour in the
 * methods that switch on it, and the other methods ignore it.
 */
public final class DispatchCallback implements Mapper, TaskContinuation, ReportJson.ObjectParser, FailureListener, BaseDialogFragment.PositiveListener, BaseDialogFragment.NegativeListener, BillingListener, Resolver.CompleterCallback {
    public final int kind;

    public DispatchCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onAttach(BillingSession billingSession) {
        int subscriptionState = SubscriptionManager.STATE_IDLE;
        billingSession.getClass();
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 0 reports whether any element is Boolean.TRUE, so an empty list or a list of only
        // FALSE gives false. Every other kind treats the input as a CrashReport.
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(((List) obj).contains(Boolean.TRUE));
            default:
                CrashReport sessions = (CrashReport) obj;
                ReportTransform.INSTANCE.getClass();
                Encoder encoder = ReportJson.ENCODER;
                encoder.getClass();
                StringWriter stringWriter = new StringWriter();
                // An IOException is swallowed, so the caller gets the UTF-8 bytes of whatever was
                // written before the failure, possibly an empty array.
                try {
                    encoder.encode(sessions, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString().getBytes(Charset.forName("UTF-8"));
        }
    }

    /**
     * Does the check at most once per calendar day. A stored time of 0 is never today, so the
     * first run always proceeds. Both branches return TRUE.
     */
    @Override
    public final Object doWork(Resolver.Completer completer) {
        Boolean isUpdated;
        AppSettings appSettings = AppSettings.getInstance();
        long lastCheckVersionTime = appSettings.prefs.getLong("CheckVersionReportTime", 0L);
        // On a day already handled, the completer is set to success right here.
        if (DateUtils.isToday(lastCheckVersionTime)) {
            completer.set(ListenableWorker.Result.success());
            isUpdated = Boolean.TRUE;
        } else {
            String tag = Tracker.TAG;
            // A failing initializer is ignored so that tracking, job scheduling and the
            // remote-config fetch still run.
            try {
                ModuleInitializer initializer = ModuleRegistry.getInstance().initializer;
                if (initializer != null) {
                    initializer.initialize();
                }
            } catch (Exception ignored) {
            }
            Tracker.trackScreenCapture(false);
            JobMgr.enqueueSubStateCheck(false);
            // In this branch the completer is not set here. It is handed on to the fetch callback.
            RemoteConfigMgr.fetch(new MultiCallback2(18, completer));
            AppSettings settings = AppSettings.getInstance();
            settings.getClass();
            // The time is stored as soon as the fetch has been started, not when it finishes, so a
            // fetch that fails still counts for today.
            long now = System.currentTimeMillis();
            settings.prefs.putLong("CheckVersionReportTime", now);
            isUpdated = Boolean.TRUE;
        }
        return isUpdated;
    }

    @Override
    public final void onFailure(Exception exception) {
    }

    @Override
    public final Object fromJson(JsonReader jsonReader) throws IOException {
        // Kind 2 delegates to ReportJson. Every other kind reads a build-id object with three
        // required string fields and skips unknown keys.
        switch (this.kind) {
            case 2:
                return ReportJson.parseEntry(jsonReader);
            default:
                Encoder encoder = ReportJson.ENCODER;
                jsonReader.beginObject();
                String library = null;
                String architecture = null;
                String build = null;
                while (jsonReader.hasNext()) {
                    String seen = jsonReader.nextName();
                    switch (seen) {
                        case "libraryName":
                            String libraryName = jsonReader.nextString();
                            if (libraryName != null) {
                                library = libraryName;
                            } else {
                                throw new NullPointerException("Null libraryName");
                            }
                            break;
                        case "arch":
                            String arch = jsonReader.nextString();
                            if (arch != null) {
                                architecture = arch;
                            } else {
                                throw new NullPointerException("Null arch");
                            }
                            break;
                        case "buildId":
                            String buildId = jsonReader.nextString();
                            if (buildId != null) {
                                build = buildId;
                            } else {
                                throw new NullPointerException("Null buildId");
                            }
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                // Gathers all missing fields into one error instead of failing on the first. For
                // example, an object with only "libraryName" gives "Missing required properties:
                // arch buildId".
                String missing = "";
                if (architecture == null) {
                    missing = " arch";
                }
                if (library == null) {
                    missing = missing.concat(" libraryName");
                }
                if (build == null) {
                    missing = ErrorLogger.append(missing, " buildId");
                }
                // The entry is built only when all three fields were seen. The constructor takes
                // arch first, not in the order the keys are read.
                if (missing.isEmpty()) {
                    return new BuildIdEntry(architecture, library, build);
                }
                throw new IllegalStateException("Missing required properties:".concat(missing));
        }
    }

    @Override
    public final void onPositive() {
        // Every branch only reads the static state of the matching class. Kinds 8 and 9 break
        // instead of returning, which has the same effect.
        switch (this.kind) {
            case 5: {
                int advancedState = AdvancedSettingsListActivity.sState;
                return;
            }
            case 6: {
                int pickerState = AppPickerDialog.sState;
                return;
            }
            case 7: {
                int iconManagerState = IconManager.sState;
                return;
            }
            case 8:
                break;
            case 9: {
                int iconState = IconItemClickListener.sState;
                break;
            }
            case 11: {
                int labState = SimiLabActivity.sState;
                return;
            }
            default: {
                int recorderState = ScreenRecorderSettingActivity.sState;
                return;
            }
        }
    }

    /**
     * Does not depend on kind: every negative press opens the market or the web page.
     */
    @Override
    public final void onNegative() {
        int iconState = IconItemClickListener.sState;
        AppUtils.openMarketOrWeb(true);
    }
}
