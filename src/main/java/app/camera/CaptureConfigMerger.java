/*
 * Merges a use case config into a session builder in a fixed order. If config.n() yields a session
 * config, that config's device state callbacks are added without duplicates, its session state
 * callbacks are passed to builder.a, and its options and template replace the starting values.
 * Whether or not a session config is present, the template, the device, session and capture
 * callbacks and three extra options are then each looked up under a CaptureOptions key, with a
 * fallback passed as the second argument, and the results are written into the builder. The two
 * option sets are added last, after all callbacks.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

import interop.RequestOptions;
import options.CaptureOptions;
import options.EventCallback;
import options.EventCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the session and capture options of a use case config into a session config builder.
 */
public final class CaptureConfigMerger implements androidx.camera.core.impl.q_2.d_2 {
    /**
     * The merger has no fields, so this one shared instance serves every config.
     */
    public static final CaptureConfigMerger INSTANCE = new CaptureConfigMerger();

    @Override
    public final void a(androidx.camera.core.impl.s_2<?> config,
                        androidx.camera.core.impl.q_2.b_2 builder) {
        androidx.camera.core.impl.q_2 sessionConfig = config.n();
        androidx.camera.core.impl.f_2 options = androidx.camera.core.impl.n_2.D;
        // This starting template comes from q_2.a(). It is overwritten when config carries a
        // session config, and it is then passed as the second argument of the TEMPLATE_TYPE_OPTION
        // lookup.
        int templateType = androidx.camera.core.impl.q_2.a().f.c;
        // This holds a reference to the builder's own list, not a copy, so the adds below change
        // the builder directly.
        final List<CameraDevice.StateCallback> deviceStateCallbacks =
                builder.c;

        final androidx.camera.core.impl.d_2.a_2 captureBuilder = builder.b;
        if (sessionConfig != null) {
            androidx.camera.core.impl.d_2 captureConfig =
                    sessionConfig.f;

            templateType = captureConfig.c;

            for (CameraDevice.StateCallback callback : sessionConfig.b) {
                // The contains check keeps a callback that is already registered from being added
                // a second time.
                if (!deviceStateCallbacks.contains(callback)) {
                    deviceStateCallbacks.add(callback);
                }
            }

            for (CameraCaptureSession.StateCallback callback : sessionConfig.c) {
                builder.a(callback);
            }

            captureBuilder.a((List) captureConfig.d);

            // The session config's options replace the n_2.D value, so the wrap into m_2 below
            // uses whichever set applies.
            options = captureConfig.b;
        }

        captureBuilder.b = androidx.camera.core.impl.m_2.H(options);

        captureBuilder.c =
                (Integer) config.d(CaptureOptions.TEMPLATE_TYPE_OPTION, templateType);

        // A new default callback is made on every call and passed as the lookup's second argument.
        // The result is added only if the list lacks it, the same duplicate rule used for the
        // session config's callbacks.
        DefaultDeviceStateCallback stateCallback = new DefaultDeviceStateCallback();
        CameraDevice.StateCallback deviceStateCallback =
                config.d(CaptureOptions.DEVICE_STATE_CALLBACK_OPTION, stateCallback);
        if (!deviceStateCallbacks.contains(deviceStateCallback)) {
            deviceStateCallbacks.add(deviceStateCallback);
        }

        DefaultSessionStateCallback sessionStateCallback = new DefaultSessionStateCallback();
        builder.a(config.d(CaptureOptions.SESSION_STATE_CALLBACK_OPTION,
                sessionStateCallback));

        DefaultCaptureCallback captureCallback = new DefaultCaptureCallback();
        CameraCaptureSession.CaptureCallback sessionCaptureCallback =
                config.d(CaptureOptions.SESSION_CAPTURE_CALLBACK_OPTION, captureCallback);
        // The looked-up capture callback is wrapped once, and that same wrapper object goes both
        // to captureBuilder and to builder.f. The contains check keeps builder.f from holding it
        // twice.
        CaptureCallbackBridge stateCallbackBridge = new CaptureCallbackBridge(
                sessionCaptureCallback);
        captureBuilder.b(stateCallbackBridge);
        ArrayList repeatingCallbacks = builder.f;
        if (!repeatingCallbacks.contains(stateCallbackBridge)) {
            repeatingCallbacks.add(stateCallbackBridge);
        }

        // Three options go into one new set: the event option is queried with an empty
        // EventCallbacks, SESSION_EXTRA_OPTION with null and SESSION_LONG_OPTION with -1L as
        // second argument.
        androidx.camera.core.impl.m_2 mutableOptions = androidx.camera.core.impl.m_2.G();
        mutableOptions.J(CaptureOptions.EVENT_CALLBACK_OPTION,
                config.d(CaptureOptions.EVENT_CALLBACK_OPTION, new EventCallbacks(new EventCallback[0])));

        mutableOptions.J(CaptureOptions.SESSION_EXTRA_OPTION,
                config.d(CaptureOptions.SESSION_EXTRA_OPTION, null));

        mutableOptions.J(CaptureOptions.SESSION_LONG_OPTION,
                config.d(CaptureOptions.SESSION_LONG_OPTION, -1L));
        captureBuilder.c(mutableOptions);

        // Request options built from the whole config are added after the three-option set.
        captureBuilder.c(RequestOptions.Builder.from(config).build());
    }
}
