package app.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;
import android.os.Build;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.room.l_2$a;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import appupdate.Helpers;
import callback.Resolver;
import capture.CallbackRequest;
import capture.PictureRequest;
import capture.RequestProcessor;
import chain.FutureUtils;
import com.welsaro.screenlock.BlockScreenSettingActivity;
import com.welsaro.screenlock.ScreenCaptureSettingActivity;
import compat.DeviceCompat;
import compat.SessionCompat;
import core.CameraLog;
import request.RequestTracker;
import tasks.TaskExecutor;
import threads.ThreadChecks;
import app.util.AppUtils;

/**
 * Runs one of several deferred actions; {@code kind} selects the action,
 * {@code target} and {@code argument} are its inputs.
 */
public final class DispatchRunnable implements Runnable {
   /**
    * Cast to a different type for each kind; a target or argument of the wrong type fails with
    * ClassCastException when run() reaches that case.
    */
   public final Object target;
   public final int kind;
   public final Object argument;

   public DispatchRunnable(Object target, int kind, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   /**
    * Copies the table names before fanning them out, so no receiver gets the caller's array.
    * Entries whose key is an l_2$a are skipped.
    */
   private final void notifyTablesChanged() {
      androidx.room.l_2 client = (androidx.room.l_2) this.target;
      String[] tables = (String[]) this.argument;
      androidx.room.j_2 tracker = client.b;
      String[] names = Arrays.copyOf(tables, tables.length);
      // Holds the monitor of tracker.k for the whole walk, so code locking the same object waits
      // until every entry has been passed the names.
      synchronized (tracker.k) {
         Iterator<Map.Entry<androidx.room.j_2.c_2, androidx.room.j_2.d_2>> iterator = tracker.k.iterator();
         while (iterator.hasNext()) {
            Map.Entry<androidx.room.j_2.c_2, androidx.room.j_2.d_2> entry = iterator.next();
            androidx.room.j_2.c_2 observer = entry.getKey();
            androidx.room.j_2.d_2 wrapper = entry.getValue();
            if (!(observer instanceof l_2$a)) {
               wrapper.b(names);
            }
         }
      }
   }

   @Override
   public final void run() {
      // Kinds 0 to 11 each have a case; any other value runs the volume action in default.
      int kind = this.kind;
      switch (kind) {
         case 0: {
            CameraControl control = (CameraControl) this.target;
            Resolver.Completer completer = (Resolver.Completer) this.argument;
            // A new update id is taken per run and handed to the callback. The outcome of that
            // callback's future is then passed on to completer.
            long updateId = control.nextUpdateId();
            FutureUtils.propagate(true, Resolver.getFuture(new SequenceUpdateCallback(control, updateId)), completer, androidx.activity.p_2.s());
            return;
         }
         case 1: {
            CameraControl.CaptureResultDispatcher dispatcher = (CameraControl.CaptureResultDispatcher) this.target;
            TotalCaptureResult totalCaptureResult = (TotalCaptureResult) this.argument;
            // listeners that report true are done and get removed
            HashSet<CameraControl.CaptureResultListener> finished = new HashSet<>();
            HashSet<CameraControl.CaptureResultListener> listeners = dispatcher.listeners;
            for (CameraControl.CaptureResultListener listener : listeners) {
               if (listener.onCaptureResult(totalCaptureResult)) {
                  finished.add(listener);
               }
            }
            // Removal waits until the loop ends, because removing from the HashSet during the
            // for-each would throw ConcurrentModificationException.
            if (!finished.isEmpty()) {
               listeners.removeAll(finished);
            }
            return;
         }
         case 2: {
            SessionCompat.CallbackForwarder forwarder = (SessionCompat.CallbackForwarder) this.target;
            CameraCaptureSession session = (CameraCaptureSession) this.argument;
            forwarder.callback.onConfigureFailed(session);
            return;
         }
         case 3: {
            DeviceCompat.CallbackForwarder forwarder = (DeviceCompat.CallbackForwarder) this.target;
            CameraDevice cameraDevice = (CameraDevice) this.argument;
            forwarder.callback.onOpened(cameraDevice);
            return;
         }
         case 4:
            ((RequestTracker) this.target).attach((Resolver.Completer) this.argument);
            return;
         case 5: {
            RequestProcessor processor = (RequestProcessor) this.target;
            ImageCaptureException exception = (ImageCaptureException) this.argument;
            CallbackRequest request = (CallbackRequest) processor.currentRequest;
            // Must run on the main thread, both before reading the request and again before the
            // failure is handed on.
            ThreadChecks.ensureMainThread();
            // An aborted request gets no callback at all.
            if (!request.aborted) {
               Helpers.checkState("onImageCaptured() must be called before onFinalResult()", request.captureFuture.isDone());
               // The request is marked complete before the failure is posted, on the picture
               // request's own executor, as kind 6.
               request.markComplete();
               ThreadChecks.ensureMainThread();
               PictureRequest pictureRequest = request.request;
               pictureRequest.getExecutor().execute(new DispatchRunnable(pictureRequest, 6, exception));
            }
            return;
         }
         case 6: {
            PictureRequest pictureRequest = (PictureRequest) this.target;
            // Exactly one of the capture and save callbacks may be set. Neither or both throws
            // IllegalStateException.
            boolean hasCaptureCallback = pictureRequest.getCaptureCallback() != null;
            boolean hasSaveCallback = pictureRequest.getSaveCallback() != null;
            if (hasCaptureCallback && !hasSaveCallback) {
               Objects.requireNonNull(pictureRequest.getCaptureCallback());
            } else {
               if (!hasSaveCallback || hasCaptureCallback) {
                  throw new IllegalStateException("One and only one callback is allowed.");
               }
               androidx.camera.core.h_2.i_2 saveCallback = pictureRequest.getSaveCallback();
               Objects.requireNonNull(saveCallback);
               saveCallback.a();
            }
            return;
         }
         case 7: {
            DeferrableSurface surface = (DeferrableSurface) this.target;
            String stackTrace = (String) this.argument;
            try {
               // The counter is decremented only when get() on e returns normally. Both paths
               // leave the case, so kind 7 never falls into kind 8.
               surface.e.get();
               surface.f(DeferrableSurface.l.decrementAndGet(), DeferrableSurface.k.get(), "Surface terminated");
               return;
            } catch (Exception e) {
               CameraLog.error("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
               // The stack trace recorded in argument is logged. closed and use_count are read
               // under surface.a so the message shows one consistent state.
               synchronized (surface.a) {
                  throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                        surface, Boolean.valueOf(surface.c), Integer.valueOf(surface.b)), e);
               }
            }
         }
         case 8:
            this.notifyTablesChanged();
            return;
         case 9: {
            Runnable runnable = (Runnable) this.target;
            TaskExecutor.Tracker tracker = (TaskExecutor.Tracker) this.argument;
            // The failure goes to the tracker's owner first and is then rethrown, so the executing
            // thread still sees it. argument must be a TaskExecutor.FailureTracker.
            try {
               runnable.run();
               return;
            } catch (Exception e) {
               ((TaskExecutor.FailureTracker) tracker).owner.onFailure(e);
               throw e;
            }
         }
         case 10: {
            BlockScreenSettingActivity.SettingsAdapter adapter = (BlockScreenSettingActivity.SettingsAdapter) this.target;
            String key = (String) this.argument;
            adapter.owner.onSelected(key);
            return;
         }
         case 11: {
            ScreenCaptureSettingActivity.OptionAdapter adapter = (ScreenCaptureSettingActivity.OptionAdapter) this.target;
            String selectedPath = (String) this.argument;
            adapter.owner.onFolderChosen(selectedPath);
            return;
         }
         default: {
            AudioManager audioMgr = (AudioManager) this.target;
            Context context = (Context) this.argument;

            try {
               // ADJUST_LOWER on the default stream type (Integer.MIN_VALUE), with FLAG_SHOW_UI |
               // FLAG_PLAY_SOUND (1 + 4 = 5).
               audioMgr.adjustSuggestedStreamVolume(-1, Integer.MIN_VALUE, 5);
               return;
            } catch (SecurityException e) {
               // the volume change was refused; ask for notification policy access if it is missing
               if (Build.VERSION.SDK_INT >= 24) {
                  NotificationManager mNotificationManager = (NotificationManager) context.getSystemService("notification");
                  if (mNotificationManager != null && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                     AppUtils.openNotificationPolicySettings();
                     return;
                  }
               }

               // On older releases, or when access is already granted, the refused change is
               // dropped silently.
               return;
            }
         }
      }
   }
}
