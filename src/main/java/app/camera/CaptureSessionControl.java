/*
 * Operations on a capture session: configure it from a session config, a device and an opener,
 * submit capture configs, set parameters, and close or release it.
 */
package app.camera;

import android.hardware.camera2.CameraDevice;

import java.util.HashMap;
import java.util.List;

import future.PendingResult;

public interface CaptureSessionControl {
   void submitRequests(List<androidx.camera.core.impl.d_2> configs);

   void close();

   List<androidx.camera.core.impl.d_2> getCaptureConfigs();

   PendingResult release();

   void setParameters(HashMap parameters);

   void setSessionConfig(androidx.camera.core.impl.q_2 config);

   PendingResult<Void> configure(androidx.camera.core.impl.q_2 config, CameraDevice device, SessionOpener opener);

   androidx.camera.core.impl.q_2 getTemplate();

   void start();
}
