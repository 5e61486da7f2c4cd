package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.camera.core.ImageCaptureException;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import cameraimpl.CaptureStatusCallback;
import check.StateChecks;
import clicks.ButtonListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.AdvancedSettingsListActivity;
import com.welsaro.screenlock.IconItemClickListener;
import com.welsaro.screenlock.SimiLabActivity;
import app.util.AppUtils;
import app.util.BackupManager;
import compat.SessionCompat;
import app.base.BaseDialogFragment;
import imagecapture.CaptureRequestInfo;
import imagecapture.ProcessingNode;
import previewview.SurfaceReleaseListener;
import source.ValueLoader;
import strings.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * A Runnable that carries a target and an argument, with kind picking the action. Each kind casts
 * both fields to fixed types, so a mismatched pair fails with ClassCastException when run.
 */
public final class DispatchRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable2(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CaptureStatusCallback) this.target).onCaptureFailed((androidx.activity.p_2) this.argument);
                return;
            case 1: {
                CameraImpl cameraImpl = (CameraImpl) this.target;
                Collection<CameraImpl.UseCaseInfo> useCasesToRemove = (List) this.argument;
                cameraImpl.getClass();
                ArrayList removedIds = new ArrayList();
                boolean removedZoomUseCase = false;
                // Only ids that are in the map and whose entry's c flag is true are removed. Use
                // cases that are not attached are skipped silently. If nothing was removed, the
                // rest of this case is skipped.
                for (CameraImpl.UseCaseInfo useCase : useCasesToRemove) {
                    androidx.camera.core.impl.r_2 attachState = cameraImpl.attachState;
                    String id = useCase.getId();
                    LinkedHashMap useCaseMap = attachState.b;
                    if (useCaseMap.containsKey(id) ? ((androidx.camera.core.impl.r_2.a_2) useCaseMap.get(id)).c : false) {
                        androidx.camera.core.impl.r_2 detachState = cameraImpl.attachState;
                        String detachedId = useCase.getId();
                        detachState.b.remove(detachedId);
                        removedIds.add(useCase.getId());
                        if (useCase.getUseCaseType() == androidx.camera.core.l_2.class) {
                            removedZoomUseCase = true;
                        }
                    }
                }
                if (!removedIds.isEmpty()) {
                    cameraImpl.debugLog("Use cases [" + TextUtils.join(", ", removedIds) + "] now DETACHED for camera", null);
                    if (removedZoomUseCase) {
                        cameraImpl.controller.captureControl.getClass();
                    }
                    // The attached set is refreshed before either emptiness check, so both checks
                    // see the state after removal.
                    cameraImpl.refreshAttachedUseCases();
                    if (cameraImpl.attachState.c().isEmpty()) {
                        cameraImpl.controller.focusControl.setActive(false);
                    } else {
                        cameraImpl.updateActiveSession();
                    }
                    // When attachState.b() is empty, requests are cleared, the config is updated
                    // and the session is deactivated and released before any state change.
                    // Otherwise the session is reset and the camera is reopened only when its
                    // state is 4.
                    if (cameraImpl.attachState.b().isEmpty()) {
                        cameraImpl.controller.clearRequests();
                        cameraImpl.updateSessionConfig();
                        cameraImpl.controller.setSessionActive(false);
                        cameraImpl.releaseFuture = cameraImpl.releaseSession();
                        cameraImpl.debugLog("Closing camera.", null);
                        int stateOrdinal = StateOrdinals.ordinal(cameraImpl.state);
                        // State ordinal 1 requires that no capture session exists and sets state
                        // 1. Ordinal 3 sets state 5 and finishes closing at once. Ordinals 2 and 5
                        // set state 5 and close the camera only when the quirk asks to wait. Any
                        // other ordinal is logged and left unchanged.
                        if (stateOrdinal != 1) {
                            if (stateOrdinal != 2) {
                                if (stateOrdinal == 3) {
                                    cameraImpl.setState(5);
                                    cameraImpl.finishClose();
                                    return;
                                }
                                if (stateOrdinal != 5) {
                                    cameraImpl.debugLog("close() ignored due to being in state: ".concat(ErrorLogger.stateName(cameraImpl.state)), null);
                                    return;
                                }
                            }
                            boolean shouldCloseCameraWorkaroundEnabled = cameraImpl.closeQuirk.shouldWaitForClose();
                            cameraImpl.setState(5);
                            if (shouldCloseCameraWorkaroundEnabled) {
                                StateChecks.checkState(null, cameraImpl.isSessionClosed());
                                cameraImpl.closeCamera();
                            }
                        } else {
                            StateChecks.checkState(null, cameraImpl.captureSession == null);
                            cameraImpl.setState(1);
                        }
                    } else {
                        cameraImpl.resetCaptureSession();
                        cameraImpl.updateSessionConfig();
                        if (cameraImpl.state == 4) {
                            cameraImpl.openCamera();
                        }
                    }
                }
                return;
            }
            case 2: {
                SynchronizedSession session = (SynchronizedSession) this.target;
                CameraSession finishedSession = (CameraSession) this.argument;
                // Fails with NullPointerException if no state callback is set, rather than
                // skipping the event.
                Objects.requireNonNull(session.stateCallback);
                session.stateCallback.onSessionFinished(finishedSession);
                return;
            }
            case 3: {
                SessionCompat.StateCallbackExecutorWrapper wrapper = (SessionCompat.StateCallbackExecutorWrapper) this.target;
                CameraCaptureSession captureSession = (CameraCaptureSession) this.argument;
                wrapper.callback.onClosed(captureSession);
                return;
            }
            case 5: {
                androidx.camera.core.l_2.c_2 captureListener = (androidx.camera.core.l_2.c_2) this.target;
                androidx.camera.core.p_2 imageProxy = (androidx.camera.core.p_2) this.argument;
                androidx.camera.core.l_2.b_2 defaults = androidx.camera.core.l_2.q;
                captureListener.a(imageProxy);
                return;
            }
            case 6:
                ((androidx.camera.core.p_2.e_2) this.target).a((androidx.camera.core.p_2.d_2) this.argument);
                return;
            case 7: {
                ProcessingNode processNode = (ProcessingNode) this.target;
                ProcessingNode.InputPacket packet = (ProcessingNode.InputPacket) this.argument;
                processNode.getClass();
                CaptureRequestInfo request = packet.getRequest();
                // Every outcome is posted to the same executor, so the request always gets exactly
                // one result or one ImageCaptureException. The failure cases use error code 0.
                try {
                    packet.getRequest().getClass();
                    androidx.camera.core.j_2 result = processNode.process(packet);
                    androidx.activity.p_2.F().execute(new MultiTaskRunnable(request, 3, result));
                } catch (ImageCaptureException e) {
                    androidx.activity.p_2.F().execute(new DispatchRunnable(request, 5, e));
                } catch (OutOfMemoryError error) {
                    ImageCaptureException exception = new ImageCaptureException(0, "Processing failed due to low memory.", error);
                    androidx.activity.p_2.F().execute(new DispatchRunnable(request, 5, exception));
                } catch (RuntimeException e) {
                    ImageCaptureException exception = new ImageCaptureException(0, "Processing failed.", e);
                    androidx.activity.p_2.F().execute(new DispatchRunnable(request, 5, exception));
                }
                return;
            }
            case 8: {
                androidx.camera.view.e_2 previewView = (androidx.camera.view.e_2) this.target;
                androidx.camera.core.p_2 releasedRequest = (androidx.camera.core.p_2) this.argument;
                androidx.camera.core.p_2 currentRequest = previewView.h;
                // Fields are cleared only when the released object is the one currently held,
                // compared by identity. A late release of an older one leaves the newer state
                // untouched.
                if (currentRequest != null && currentRequest == releasedRequest) {
                    previewView.h = null;
                    previewView.g = null;
                }
                androidx.camera.view.c_2.a_2 releaseListener = previewView.l;
                // The release listener is cleared after it runs, so it fires at most once.
                if (releaseListener != null) {
                    ((SurfaceReleaseListener) releaseListener).onReleased();
                    previewView.l = null;
                }
                return;
            }
            case 9:
                ConstraintTracker.a((List) this.target, (ConstraintTracker) this.argument);
                return;
            case 10: {
                ValueLoader loader = (ValueLoader) this.target;
                TaskCompletionSource task = (TaskCompletionSource) this.argument;
                loader.getClass();
                // The loaded value or the exception completes the task; an Error from load()
                // escapes.
                try {
                    task.b(loader.load());
                } catch (Exception e) {
                    task.a(e);
                }
                return;
            }
            case 11: {
                IconItemClickListener iconItemClickListener = (IconItemClickListener) this.target;
                IconInfo iconInfo = (IconInfo) this.argument;
                // Without a list view nothing happens, not even creating the shortcut. Only
                // shortcut types 3 and 2 rebind a row, found by its tag.
                if (iconItemClickListener.listView != null) {
                    iconItemClickListener.createShortcut(iconInfo);
                    int shortcutType = iconInfo.mShortcutType;
                    if (3 == shortcutType) {
                        iconItemClickListener.bindNotificationShortcutItem(iconItemClickListener.listView.findViewWithTag("NOTIFICATION_SHORTCUT"));
                    } else if (2 == shortcutType) {
                        iconItemClickListener.bindFloatingShortcutItem(iconItemClickListener.listView.findViewWithTag("FLOATING_SHORTCUT"));
                    }
                    iconItemClickListener.showFingerprintTips();
                }
                return;
            }
            case 12: {
                SimiLabActivity simiLabActivity = (SimiLabActivity) this.target;
                View view = (View) this.argument;
                int labState = SimiLabActivity.sState;
                simiLabActivity.showLoading(null, false);
                simiLabActivity.setupTransparentIconItem(view);
                return;
            }
            case 13: {
                AudioManager audioManager = (AudioManager) this.target;
                Context context = (Context) this.argument;
                try {
                    // Lowers STREAM_MUSIC by one step; flags 5 are FLAG_SHOW_UI | FLAG_PLAY_SOUND.
                    audioManager.adjustStreamVolume(3, -1, 5);
                } catch (SecurityException e) {
                    // A SecurityException leads to the notification-policy settings only on API
                    // 24+ and only when access is not granted. Otherwise it is dropped.
                    if (Build.VERSION.SDK_INT >= 24) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                        if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                            AppUtils.openNotificationPolicySettings();
                        }
                    }
                }
                return;
            }
            default: {
                BackupManager backupManager = (BackupManager) this.target;
                String backupFileName = (String) this.argument;
                BackupManager.Callback callback = backupManager.listener;
                if (callback != null) {
                    AdvancedSettingsListActivity.ResultListener resultListener = (AdvancedSettingsListActivity.ResultListener) callback;
                    // No dialog is shown for a null or empty file name, but loading is hidden
                    // whenever a listener is set.
                    if (!TextUtils.isEmpty(backupFileName)) {
                        BaseDialogFragment backFinishDialog = new BaseDialogFragment();
                        backFinishDialog.titleResId = R.string.backup;
                        backFinishDialog.messageText = resultListener.outer.getString(R.string.backup_finish, backupFileName);
                        backFinishDialog.setNegativeButton(android.R.string.ok, new ButtonListener(7), true);
                        backFinishDialog.showSafely(resultListener.outer.getSupportFragmentManager(), "backup finish dlg");
                    }
                    resultListener.outer.showLoading(null, false);
                }
                return;
            }
        }
    }
}
