/*
 * Turns a list of capture configs into submitted capture requests and a combined future for them.
 * Each config is copied into a builder. The builder takes a queued image's capture result when the
 * reprocess control yields one; otherwise it may get a new template type. It may also get an
 * auto-exposure option. Each builder is given a future through CompleterBinding, and then all
 * built configs go to the control in one submit. The returned list future combines the per-config
 * futures in order.
 */
package app.camera;

import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callback.Resolver;
import chain.AsyncTransform;
import chain.ListFuture;
import config.RequestOptions;
import core.FrameInfo;
import future.PendingResult;
import info.ResultFrameInfo;
import result.FrameCaptureResult;
import workaround.AeModeOverride;

public final class CaptureResultMapper2 implements AsyncTransform {
   public final CapturePipeline.Task task;
   public final List configs;
   public final int captureType;

   public CaptureResultMapper2(CapturePipeline.Task task, List configs, int captureType) {
      this.task = task;
      this.configs = configs;
      this.captureType = captureType;
   }

   @Override
   public final PendingResult apply(Object input) {
      CapturePipeline.Task task = this.task;
      ArrayList<PendingResult> futures = new ArrayList<>();
      ArrayList<androidx.camera.core.impl.d_2> captureConfigs = new ArrayList<>();
      Iterator iterator = this.configs.iterator();
      CameraControl control = task.control;

      while (iterator.hasNext()) {
         androidx.camera.core.impl.d_2 config = (androidx.camera.core.impl.d_2) iterator.next();
         androidx.camera.core.impl.d_2.a_2 builder = new androidx.camera.core.impl.d_2.a_2(config);
         FrameCaptureResult reprocessResult = null;
         int template = config.c;
         // template 5 takes the capture result of a queued image when one is available
         if (template == 5 && !control.reprocessControl.isDisabled()) {
            ReprocessImageControl reprocessControl = control.reprocessControl;
            if (!reprocessControl.isBlocked()) {
               androidx.camera.core.j_2 image = reprocessControl.takeImage();
               // The image's capture result is used only when an image is taken, queueImage
               // accepts it and its frame info is a ResultFrameInfo.
               if (image != null && reprocessControl.queueImage(image)) {
                  FrameInfo info = image.Q();
                  if (info instanceof ResultFrameInfo) {
                     reprocessResult = ((ResultFrameInfo) info).captureResult;
                  }
               }
            }
         }

         if (reprocessResult != null) {
            builder.g = reprocessResult;
         } else {
            int templateType;
            // Mode 3 with the template not locked sets 4. A template other than -1 or 5 is left as
            // it is. Any other case sets 2.
            if (task.mode == 3 && !task.templateLocked) {
               templateType = 4;
            } else if (template != -1 && template != 5) {
               templateType = -1;
            } else {
               templateType = 2;
            }

            if (templateType != -1) {
               builder.c = templateType;
            }
         }

         AeModeOverride override = task.aeOverride;
         // The AE mode option with value 3 is added only when the override is enabled and
         // supported and captureType is 0.
         if (override.enabled && this.captureType == 0 && override.supported) {
            androidx.camera.core.impl.m_2 options = androidx.camera.core.impl.m_2.G();
            CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
            Integer aeMode = 3;
            options.J(RequestOptions.createOption(key), aeMode);
            builder.c(new RequestOptions(androidx.camera.core.impl.n_2.F(options)));
         }

         futures.add(Resolver.getFuture(new CompleterBinding(task, 0, builder)));
         captureConfigs.add(builder.d());
      }

      // A future is registered for every config before the whole list is submitted at once.
      control.submitCaptureRequests(captureConfigs);
      return new ListFuture<>(new ArrayList<>(futures), true, androidx.activity.DebugLog.directExecutor());
   }
}
