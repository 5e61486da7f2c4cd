package app.camera;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.work.ListenableWorker;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.firebase.abt.AbtException;
import com.google.firebase.encoders.EncodingException;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AccessibilitySetupActivity;
import com.welsaro.screenlock.AddScreenLockShortcutActivity;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.AppAccessibilityService;
import com.welsaro.screenlock.RewardedAdActivity;
import com.welsaro.screenlock.ScreenLockApplication;
import com.welsaro.screenlock.util.RemoteConfigMgr;
import com.welsaro.screenlock.widget.BoomMenuRelativeLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

import abt.AbtClient;
import analytics.AnalyticsProxy;
import app.accessibility.RomPermissionUtils;
import app.base.BaseDialogFragment;
import app.ui.ActivityCallbackBridge;
import app.ui.AppPickerDialog;
import app.ui.BaseActivity;
import app.ui.BoomMenuChooserActivity;
import app.ui.SoundEffectFragment;
import app.util.AppUpdateHelper;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.QuickSettings;
import app.weather.ConnectivityReceiver;
import appupdate.AppUpdateInfo;
import appupdate.AppUpdateOptions;
import appupdate.Helpers;
import breadcrumbs.DisabledObserver;
import breadcrumbs.Event;
import breadcrumbs.Observer;
import cct.CctTransportBackend;
import cctmodel.PayloadReader;
import configcache.ConfigCache;
import configcache.ConfigContainer;
import coreimpl.MultiListener;
import coreimpl.SessionProcessorSurface;
import dialogs.DialogFactory;
import functions.Function;
import futures.CallbackToFutureAdapter;
import interop.Camera2CameraControl;
import logging.ErrorLogger;
import options.OptionsDialog;
import playtasks.OnFailureListener;
import playtasks.OnSuccessListener;
import processing.SurfaceOutputImpl;
import remoteconfig.RemoteConfig;
import translog.Log2;

/** Groups several callbacks; {@code kind} selects which body runs. */
public final class MultiCallback2 implements CallbackToFutureAdapter.Resolver, Function,
        androidx.camera.core.h_2.g_2.b_2, Observer, Continuation,
        BaseDialogFragment.OnCancelListener, TabLayoutMediator.TabConfigurationStrategy,
        BaseDialogFragment.OnConfirmListener, OnFailureListener, BoomMenuRelativeLayout.Callback,
        OptionsDialog.Listener, OnSuccessListener, RemoteConfigMgr.Callback {
    /**
     * Selects which interface body runs; each kind expects a different concrete type in target, so
     * a wrong pairing fails with ClassCastException.
     */
    public final int kind;
    public final Object target;

    public MultiCallback2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The returned string is only a label for the future; each case stores or hands off the
        // completer, which must later be completed elsewhere.
        switch (kind) {
            case 0:     // waitFor3A
                ((Camera2CapturePipeline.ResultListener) target).completer = completer;
                return "waitFor3AResult";

            case 2:
                final Camera2CameraControl cameraControl = (Camera2CameraControl) target;
                Executor executor = cameraControl.executor;
                // The completer goes to a runnable on the control's own executor, so it completes
                // on that executor rather than the caller's thread.
                executor.execute(new MultiRunnable(cameraControl, 4, completer));
                return "addCaptureRequestOptions";

            default:
                ((SurfaceOutputImpl) target).closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
        }
    }

    /**
     * Completes the future stored in target with a successful worker result.
     */
    @Override
    public final void run() {
        ((CallbackToFutureAdapter.Completer) target).set(ListenableWorker.Result.success());
    }

    @Override
    public final Object apply(Object input) {
        try {
            switch (kind) {
                case 1:
                    final ProcessingSession session = (ProcessingSession) target;
                    final CaptureSession captureSession = session.captureSession;
                    // Precondition: the session must be in state 2, and any other state throws
                    // before the processor starts.
                    Helpers.checkArgument("Invalid state state:" + ErrorLogger.stateName(session.state),
                            session.state == 2);
                    final List<DeferrableSurface> originalSurfaces = session.sessionConfig.getSurfaces();
                    final ArrayList<SessionProcessorSurface> surfaces = new ArrayList<>();
                    // Every surface must already be a SessionProcessorSurface; one wrong surface
                    // aborts the whole start with nothing started.
                    for (DeferrableSurface deferrableSurface : originalSurfaces) {
                        Helpers.checkArgument("Surface must be SessionProcessorSurface",
                                deferrableSurface instanceof SessionProcessorSurface);
                        surfaces.add((SessionProcessorSurface) deferrableSurface);
                    }
                    new RequestProcessor(captureSession, surfaces);

                    session.sessionProcessor.startSession();
                    // The state changes to 3 only after startSession returns, and the pending
                    // config and requests below are replayed only after that.
                    session.state = 3;
                    if (session.pendingSessionConfig != null) {
                        session.setSessionConfig(session.pendingSessionConfig);
                    }
                    if (session.pendingCaptureConfigs != null) {
                        session.issueCaptureRequests(session.pendingCaptureConfigs);
                        // Cleared after being issued so the same queued requests are not sent
                        // twice.
                        session.pendingCaptureConfigs = null;
                    }
                    return null;

                default:
                    final CctTransportBackend backend = (CctTransportBackend) target;
                    final CctTransportBackend.HttpRequest request = (CctTransportBackend.HttpRequest) input;
                    URL url = request.url;
                    String tag = Log2.getTag("CctTransportBackend");
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, String.format("Making request to: %s", url));
                    }
                    // The request is a POST with a gzip-compressed JSON body and asks for a gzip
                    // response.
                    HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
                    // Connect timeout is 30000 ms, which is 30 s, while the read timeout comes
                    // from the backend.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.readTimeout);
                    connection.setDoOutput(true);
                    // Redirects are not followed here; 301, 302 and 307 are returned below with
                    // the Location URL so the caller decides whether to resend.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.apiKey;
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream gzipStream = new GZIPOutputStream(outputStream)) {
                        backend.dataEncoder.encode(request.requestBody,
                                new BufferedWriter(new OutputStreamWriter(gzipStream)));
                    } catch (ConnectException | UnknownHostException e) {
                        Log2.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                        return new CctTransportBackend.HttpResponse(500, null, 0L);
                    } catch (EncodingException | IOException e) {
                        Log2.e("CctTransportBackend", "Couldn't encode request, returning with 400", e);
                        return new CctTransportBackend.HttpResponse(400, null, 0L);
                    }

                    int responseCode = connection.getResponseCode();
                    String statusTag = Log2.getTag("CctTransportBackend");
                    if (Log.isLoggable(statusTag, Log.INFO)) {
                        Log.i(statusTag, String.format("Status Code: %d", responseCode));
                    }
                    Log2.d(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
                    Log2.d(connection.getHeaderField("Content-Encoding"), "CctTransportBackend",
                            "Content-Encoding: %s");
                    // A redirect response carries no body to read, and its wait time is 0.
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        String location = connection.getHeaderField("Location");
                        return new CctTransportBackend.HttpResponse(responseCode, new URL(location), 0L);
                    }
                    // Any other status except 200 is returned as is, without reading the body.
                    if (responseCode != 200) {
                        return new CctTransportBackend.HttpResponse(responseCode, null, 0L);
                    }
                    try (InputStream inputStream = connection.getInputStream();
                         InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                                 ? new GZIPInputStream(inputStream) : inputStream) {
                        long nextRequestMillis = PayloadReader.read(
                                new BufferedReader(new InputStreamReader(responseStream))).nextRequestMillis;
                        return new CctTransportBackend.HttpResponse(responseCode, null, nextRequestMillis);
                    }
            }
        } catch (Throwable thrown) {
            // Any exception, checked or not, is rethrown unchanged and is not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object then(Task task) {
        RemoteConfig callback = (RemoteConfig) target;
        boolean succeeded = true;
        if (task.isSuccessful()) {
            ConfigCache storageCache = callback.fetchedCache;
            // The cached task is swapped under the cache's lock so readers never see a half-set
            // value.
            synchronized (storageCache) {
                storageCache.cachedTask = Tasks.forResult(null);
            }
            storageCache.storage.clear();
            if (task.getResult() != null) {
                JSONArray fetchedConfigs = ((ConfigContainer) task.getResult()).abtExperiments;
                AbtClient abtClient = callback.abtClient;
                if (abtClient != null) {
                    try {
                        // A JSON parse failure is logged as an error and an ABT update failure as
                        // a warning; neither turns the result into false.
                        abtClient.replaceAllExperiments(RemoteConfig.toExperimentInfoMaps(fetchedConfigs));
                    } catch (JSONException e) {
                        Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e);
                    } catch (AbtException e2) {
                        Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e2);
                    }
                }
            } else {
                Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.");
            }
        } else {
            succeeded = false;
        }
        return succeeded;
    }

    @Override
    public final void onFailure(Exception e) {
        final AdvancedSettingsListActivity settingsActivity = (AdvancedSettingsListActivity) target;
        androidx.activity.p_2.t("a", "showAppLanguageSettingDlg install onFailure " + e.getMessage());
        // The progress dialog is dismissed on every failure, but a message is shown only for error
        // code -6 with no network.
        settingsActivity.showProgressDialog(null, false);

        if (e instanceof SplitInstallException
                && ((SplitInstallException) e).getErrorCode() == -6
                && !ConnectivityReceiver.isNetworkAvailable(settingsActivity)) {
            final BaseDialogFragment baseDialogFragment = DialogFactory.create(false);
            baseDialogFragment.message = settingsActivity.getString(
                    R.string.no_network_weather_msg);
            baseDialogFragment.negativeListener = new MultiListener(4);
            baseDialogFragment.negativeTextRes = android.R.string.cancel;
            // The positive button opens settings through adapter kind 5; cancel uses listener kind
            // 4.
            baseDialogFragment.setPositiveButton(R.string.dlg_nv_btn_settings,
                    new MultiCallbackAdapter(5, settingsActivity), true);
            baseDialogFragment.showSafely(settingsActivity.getSupportFragmentManager(),
                    "no network dialog");
        }
    }

    @Override
    public final void onSuccess(Object input) {
        AppUpdateHelper opener = (AppUpdateHelper) target;
        AppUpdateInfo info = (AppUpdateInfo) input;
        if (info.availableVersionCode == 2) {   // 有新版本
            Integer staleDays = info.updateAvailability;
            if (staleDays != null) {
                long staleDays_ = staleDays.intValue();
            }
            // Type 1 is tried first; type 0 is used only when type 1 yields no pending intent.
            boolean immedAllowed = info.getPendingIntent(AppUpdateOptions.create(1)) != null;
            if (immedAllowed) {
                opener.updateType = 1;
                opener.listener = info;
                // Prefs are written and an update is started only while a status listener is
                // attached; updateType and listener are set regardless.
                if (opener.statusListener != null) {
                    QuickSettings.getInstance().setImmediateUpdatePending(false);
                    QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
                    BaseActivity.startImmediateUpdate(((ActivityCallbackBridge) opener.statusListener).host);
                }
            } else if (info.getPendingIntent(AppUpdateOptions.create(0)) != null) {
                opener.updateType = 0;
                opener.listener = info;
                if (opener.statusListener != null) {
                    QuickSettings.getInstance().setImmediateUpdatePending(false);
                    QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
                }
            }
        } else if (info.availableVersionCode == 1) {    // 无更新
            opener.updateType = -1;
            if (opener.statusListener != null) {
                QuickSettings.getInstance().setImmediateUpdatePending(false);
                QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
            }
        } else if (info.availableVersionCode == 3) {
            opener.updateType = 1;
            if (opener.statusListener != null) {
                QuickSettings.getInstance().prefs.putLong("InAppUpdateLastCheckTime", System.currentTimeMillis());
                BaseActivity.startImmediateUpdate(((ActivityCallbackBridge) opener.statusListener).host);
            }
        } else {
            // Any unrecognised code is treated like no update.
            opener.updateType = -1;
            if (opener.statusListener != null) {
                QuickSettings.getInstance().setImmediateUpdatePending(false);
            }
        }
    }

    @Override
    public final void addListener(Event listener) {
        AnalyticsProxy proxy = (AnalyticsProxy) target;
        // Locking the proxy keeps the source check and the add together, so the source cannot be
        // swapped in between.
        synchronized(proxy) {
            if (proxy.source instanceof DisabledObserver)
                proxy.pendingListeners.add(listener);
            proxy.source.addListener(listener);
        }
    }

    @Override
    public final void onCancel() {
        switch (kind) {
            case 8:
                final AccessibilitySetupActivity activity = (AccessibilitySetupActivity) target;
                // The running service is told to turn off only when it is enabled and the app
                // context exists, but the later flags are always written.
                if (AppUtils.isAppAccessibilityEnabled()) {
                    Context appContext = AppUtils.appContext;
                    if (appContext != null) {
                        Intent serviceIntent = new Intent(appContext, AppAccessibilityService.class);
                        serviceIntent.setAction("com.welsaro.floatingbutton.AppAccessibilityService.action.OFF_SERVICE");
                        appContext.startService(serviceIntent);
                    }
                }
                // Declining marks the service as disabled and records that the user did not agree,
                // then closes the screen.
                AppAccessibilityService.setNormalDisabled(activity, true);
                QuickSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgree", false);
                activity.finish();
                break;
            case 12:    // AppPickerDialog
                final AppPickerDialog adialog = (AppPickerDialog) target;
                final AppPickerDialog.Callback callback = adialog.callback;
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                final SoundEffectFragment discallback = (SoundEffectFragment) target;
                discallback.onCancel();
                break;
        }
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        final BoomMenuChooserActivity activity = (BoomMenuChooserActivity) target;
        activity.updateTabTitle(tab, activity.categories.get(position), -1);
    }

    @Override
    public final void onConfirm() {
        switch (kind) {
            case 10:    // AddScreenLockShortcutActivity
                final AddScreenLockShortcutActivity sActivity = (AddScreenLockShortcutActivity) target;
                // The flag is set before leaving for the settings screen.
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(sActivity);
                // Finishes with an empty result intent and a fade instead of the default
                // transition.
                sActivity.finishWithResult(new Intent());
                sActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 14:
                final RewardedAdActivity.AdCallback rActivity = (RewardedAdActivity.AdCallback) target;
                ScreenLockApplication.setLeaveFromExternalSetting(true);
                RomPermissionUtils.openSettings(rActivity.outerActivity);
                break;
            default:
                PermissionHelper pHelper = (PermissionHelper) target;
                // All pending permissions are requested at once under the helper's request code.
                final String[] permissionStrings = pHelper.pendingPermissions.toArray(new String[0]);
                pHelper.activity.requestPermissions(permissionStrings, pHelper.requestCode);
                break;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original throwable propagates; the
        // RuntimeException return type lets callers write "throw sneakyThrow(t)", though it never
        // returns.
        throw (T) thrown;
    }
}
