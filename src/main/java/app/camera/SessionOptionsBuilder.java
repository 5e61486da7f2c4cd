/*
 * Fills a capture config builder from a use case config. It takes the config's default capture
 * config as its starting point when one exists, then sets the template type and adds the capture
 * callback and request options read from the same config.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cameraconfig.CaptureOptions;
import core.MutableTagBundle;
import core.TagBundle;
import options.RequestOptions;

/**
 * Fills a capture config builder with the default capture options of a use case config.
 */
public class SessionOptionsBuilder implements androidx.camera.core.impl.d_2.b_2 {
    public static final SessionOptionsBuilder INSTANCE = new SessionOptionsBuilder();

    @Override
    public void a(androidx.camera.core.impl.s_2<?> config,
                  androidx.camera.core.impl.d_2.a_2 configBuilder) {
        // When this is null, the builder starts from template -1 and n_2.D.
        androidx.camera.core.impl.d_2 previous = config.z();
        androidx.camera.core.impl.f_2 options = androidx.camera.core.impl.n_2.D;
        HashSet surfaces = new HashSet<>();
        androidx.camera.core.impl.m_2 mutableOptions = androidx.camera.core.impl.m_2.G();
        int templateType = -1;
        ArrayList callbacks = new ArrayList<>();
        TagBundle tags = MutableTagBundle.create();
        ArrayList surfaceList = new ArrayList<>(surfaces);
        androidx.camera.core.impl.n_2 optionsBundle = androidx.camera.core.impl.n_2.F(mutableOptions);
        ArrayMap map = new ArrayMap<>();
        for (String key : tags.listKeys()) {
            map.put(key, tags.getTag(key));
        }
        TagBundle tagsCopy = new TagBundle(map);
        // Default capture config; the result is not used
        new androidx.camera.core.impl.d_2(surfaceList, optionsBundle, -1, callbacks, false, tagsCopy, null);
        // With a default config present, its d list goes to the builder, and its c and b replace
        // the starting template and options.
        if (previous != null) {
            configBuilder.a((List) previous.d);
            templateType = previous.c;
            options = previous.b;
        }
        configBuilder.b = androidx.camera.core.impl.m_2.H(options);
        Integer defaultTemplateType = templateType;
        // A template type set in the config wins; otherwise the default config's template, or -1
        // without one, is kept.
        configBuilder.c = (Integer) config.d(CaptureOptions.TEMPLATE_TYPE, defaultTemplateType);

        DefaultCaptureCallback defaultCallback = new DefaultCaptureCallback();
        // When no camera2 callback is configured, a DefaultCaptureCallback is used, so the wrapper
        // below still gets a callback.
        CameraCaptureSession.CaptureCallback captureCallback = config.d(CaptureOptions.CAPTURE_CALLBACK, defaultCallback);
        configBuilder.b(new CaptureCallbackWrapper(captureCallback));
        configBuilder.c(RequestOptions.Builder.from(config).build());
    }

}
