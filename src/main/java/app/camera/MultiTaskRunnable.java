package app.camera;

import android.database.SQLException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.StrictMode;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.android.billingclient.api.Purchase;
import com.welsaro.screenlock.AppIconChooserActivity;
import com.welsaro.screenlock.SettingsActivity;

import app.util.PurchaseManager;
import appupdate.Helpers;
import billing.PurchaseAckParams;
import capture.TaggedCallback;
import checks.Preconditions2;
import compat.DeviceCompat;
import compat.SessionCallbacks;
import compat.SessionCompat;
import concurrent.ResultFuture;
import delivery.DeliveryPriority;
import delivery.EventSink;
import dispatch.TaskRunnable;
import executors.PriorityThreadFactory;
import imagecapture.CaptureJob;
import imagecapture.CaptureTask;
import imagecapture.CaptureTaskCallback;
import inject.OptionalProvider;
import provider.DeferredValue;
import provider.ValueProvider;
import reporting.ReportUploader;
import reportmodel.CrashReport;
import text.StringMatch;
import threads.Threads;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Runs one of several small tasks chosen by taskId, casting target and argument per case. Ids not
 * listed, including 4, reach the default branch.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;
    public final Object argument;

    public MultiTaskRunnable(Object target, int i, Object obj) {
        taskId = i;
        this.target = target;
        argument = obj;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                CameraHandler handler = (CameraHandler) target;
                List items = (List) argument;
                PendingTracker tracker = handler.pendingTracker;
                try {
                    handler.handleUpdates(items);
                } finally {
                    tracker.finish();
                }
                return;
            case 1:
                SessionCompat.StateCallbackWrapper sessionCallback = (SessionCompat.StateCallbackWrapper) target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) argument;
                SessionCallbacks.forward(sessionCallback.callback, cameraCaptureSession);
                return;
            case 2:
                DeviceCompat.StateCallbackWrapper deviceCallback = (DeviceCompat.StateCallbackWrapper) target;
                CameraDevice cameraDevice = (CameraDevice) argument;
                deviceCallback.callback.onClosed(cameraDevice);
                return;
            case 3:
                CaptureTask task = (CaptureTask) target;
                androidx.camera.core.j_2 image = (androidx.camera.core.j_2) argument;
                CaptureTaskCallback taskCallback = (CaptureTaskCallback) task.listener;
                // Must run on the main thread. An aborted callback ignores the image.
                Threads.checkMainThread();
                if (!taskCallback.aborted) {
                    // Fails unless the capture future is already done, which requires
                    // onImageCaptured() to have come first.
                    Helpers.checkState("onImageCaptured() must be called before onFinalResult()", taskCallback.captureFuture.isDone());
                    taskCallback.markComplete();
                    CaptureJob job = taskCallback.job;
                    job.getExecutor().execute(new TaskRunnable(job, 2, image));
                }
                return;
            case 5:
                android.support.v4.media.c_2.n(target);
                Preconditions2.checkNotNull(null, "this$0");
                throw null;
            case 6:
                ConstraintTrackingWorker.a((ConstraintTrackingWorker) target, (ResultFuture) argument);
                return;
            case 7:
                OptionalProvider optionalProvider = (OptionalProvider) target;
                ValueProvider value = (ValueProvider) argument;
                // The provider can be supplied only once, and a second call throws.
                if (optionalProvider.delegate != OptionalProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                DeferredValue.Handler pendingHandler;
                // The handler and delegate are swapped under the lock. The handler is called after
                // the lock is released, so it never runs while holding the provider's monitor.
                synchronized (optionalProvider) {
                    pendingHandler = optionalProvider.handler;
                    optionalProvider.handler = null;
                    optionalProvider.delegate = value;
                }
                pendingHandler.handle(value);
                return;
            case 8:
                PriorityThreadFactory threadFactory = (PriorityThreadFactory) target;
                Runnable runnable = (Runnable) argument;
                // Priority and StrictMode policy apply to the current thread, so they are set
                // before the wrapped task runs on it.
                android.os.Process.setThreadPriority(threadFactory.priority);
                StrictMode.ThreadPolicy threadPolicy = threadFactory.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable.run();
                return;
            case 9:
                ReportUploader uploader = (ReportUploader) target;
                CountDownLatch countDownLatch = (CountDownLatch) argument;
                // An SQLException while scheduling is swallowed, so the latch is still counted
                // down and waiting threads are released.
                try {
                    EventSink<CrashReport> transport = uploader.transport;
                    DeliveryPriority priority = DeliveryPriority.HIGHEST;
                    if (!(transport instanceof t3.u_2)) {
                        throw new IllegalArgumentException("Expected instance of TransportImpl.");
                    }
                    t3.j_2 transportContext = ((t3.u_2) transport).a.e(priority);
                    t3.w_2.a().d.a(transportContext, 1);
                } catch (SQLException unused) {
                }
                countDownLatch.countDown();
                return;
            case 10:
                AppIconChooserActivity appIconChooserActivity = (AppIconChooserActivity) target;
                String str = (String) argument;
                int iconState = AppIconChooserActivity.DEFAULT_STATE;
                Preconditions2.checkNotNull(appIconChooserActivity, "this$0");
                Preconditions2.checkNotNull(str, "$iconTag");
                // Only the alias whose tag matches iconTag is enabled. The third argument is true
                // only on the last call.
                appIconChooserActivity.setIconAlias("APP_ICON_DEFAULT", StringMatch.matches("APP_ICON_DEFAULT", str), false);
                appIconChooserActivity.setIconAlias("APP_ICON_2", StringMatch.matches("APP_ICON_2", str), false);
                appIconChooserActivity.setIconAlias("APP_ICON_3", StringMatch.matches("APP_ICON_3", str), false);
                appIconChooserActivity.setIconAlias("APP_ICON_4", StringMatch.matches("APP_ICON_4", str), false);
                appIconChooserActivity.setIconAlias("APP_ICON_5", StringMatch.matches("APP_ICON_5", str), true);
                return;
            case 11:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                String str2 = (String) argument;
                int noFlag = SettingsActivity.SettingsAdapter.NO_FLAG;
                settingsActivity.applySetting(str2);
                return;
            default:
                PurchaseManager purchaseManager = (PurchaseManager) target;
                Purchase purchase = (Purchase) argument;
                int idleState = PurchaseManager.STATE_IDLE;
                new PurchaseAckParams.Builder();
                JSONObject jSONObject = purchase.c;
                // The token is read from the "token" key, falling back to "purchaseToken".
                String optString = jSONObject.optString("token", jSONObject.optString("purchaseToken"));
                if (optString != null) {
                    PurchaseAckParams params = new PurchaseAckParams();
                    params.purchaseToken = optString;
                    purchaseManager.billingClient.c(params, new TaggedCallback(9));
                    return;
                }
                throw new IllegalArgumentException("Purchase token must be set");
        }
    }
}
