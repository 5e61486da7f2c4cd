/*
 * Builds a default config for one capture type and session type. The capture type's ordinal picks
 * a template number twice, once for the session config and once for the standalone capture config,
 * and the two differ only for ordinal 0. Preview also gets a high-quality tone-map request when
 * ToneMapQuirk is registered, plus the display's preview size. Every type gets the display's
 * current rotation, and video capture sets one extra Boolean option. The session config is paired
 * with CaptureConfigMerger, and the unpacker is chosen by type.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.util.ArrayMap;

import capture.ConfigFactory;
import capture.MutableTagMap;
import capture.TagMap;
import options.CaptureOptions;
import quirks.QuirkRegistry;
import quirks.ToneMapQuirk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public final class DefaultConfigProvider implements ConfigFactory {

    /**
     * This helper supplies the preview size and the display rotation that createConfig reads; it
     * is obtained once per provider through getInstance.
     */
    public final DisplaySizeHelper deviceHelper;

    public DefaultConfigProvider(Context context) {
        deviceHelper = DisplaySizeHelper.getInstance(context);
    }

    @Override
    public final androidx.camera.core.impl.f_2 createConfig(ConfigFactory.CaptureType captureType,
                                                            int sessionType) {
        androidx.camera.core.impl.m_2 mutableOptions = androidx.camera.core.impl.m_2.G();
        LinkedHashSet requiredFeatures = new LinkedHashSet<>();
        androidx.camera.core.impl.d_2.a_2 suggestedStrBuilder = new androidx.camera.core.impl.d_2.a_2();
        ArrayList deviceStateCallbackList = new ArrayList<>();
        ArrayList sessionStateCallbackList = new ArrayList<>();
        ArrayList singleCameraCaptureCallbackList = new ArrayList<>();
        ArrayList repeatingCameraCaptureCallbackList = new ArrayList<>();

        // The template is chosen by ordinal. Ordinal 0 gives 5 when sessionType is 2 and 1
        // otherwise; ordinals 1 and 2 give 1; ordinal 3 gives 3. Any other ordinal leaves
        // suggestedStrBuilder.c unassigned.
        int ordinal = captureType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1 && ordinal != 2) {
                if (ordinal == 3) {
                    suggestedStrBuilder.c = 3;
                }
            } else {
                suggestedStrBuilder.c = 1;
            }
        } else {
            suggestedStrBuilder.c = sessionType == 2 ? 5 : 1;
        }

        ConfigFactory.CaptureType previewType = ConfigFactory.CaptureType.PREVIEW;
        // Because of the && short circuit, QuirkRegistry is queried only for preview.
        if (captureType == previewType
                && (ToneMapQuirk) QuirkRegistry.get(ToneMapQuirk.class) != null) {
            androidx.camera.core.impl.m_2 previewRequest = androidx.camera.core.impl.m_2.G();
            // Preview requests high-quality tone mapping on devices with this quirk
            previewRequest.J(
                    CaptureOptions.createCaptureRequestOption(CaptureRequest.TONEMAP_MODE),
                    CaptureRequest.TONEMAP_MODE_HIGH_QUALITY);
            androidx.camera.core.impl.n_2 previewConfig = androidx.camera.core.impl.n_2.F(previewRequest);
            suggestedStrBuilder.c(new CaptureOptions(previewConfig));
        }

        // The feature set and all four callback lists are still empty when they are passed in
        // here.
        mutableOptions.J(androidx.camera.core.impl.s_2.n,
                new androidx.camera.core.impl.q_2(new ArrayList<>(requiredFeatures), deviceStateCallbackList,
                        sessionStateCallbackList, repeatingCameraCaptureCallbackList,
                        singleCameraCaptureCallbackList,
                        suggestedStrBuilder.d(), null));

        mutableOptions.J(androidx.camera.core.impl.s_2.p,
                CaptureConfigMerger.INSTANCE);

        HashSet surfaces = new HashSet<>();
        androidx.camera.core.impl.m_2 captureOptions = androidx.camera.core.impl.m_2.G();
        ArrayList cameraCaptureCallbacks = new ArrayList<>();
        TagMap tagMap = MutableTagMap.create();
        int captureOrdinal = captureType.ordinal();
        // This differs from the session template only for ordinal 0, where a sessionType other
        // than 2 yields 2 instead of 1. An unknown ordinal yields -1. Example: ordinal 0 with
        // sessionType 0 gives session template 1 but capture template 2; with sessionType 2 both
        // are 5.
        int templateType = captureOrdinal != 0 ? captureOrdinal != 1 && captureOrdinal != 2 ? captureOrdinal != 3 ? -1 : 3 : 1 : sessionType == 2 ? 5 : 2;
        // surfaces is never filled, so the capture config starts with an empty surface list and an
        // empty callback list.
        ArrayList surfaceList = new ArrayList<>(surfaces);
        androidx.camera.core.impl.n_2 captureConfigOptions = androidx.camera.core.impl.n_2.F(captureOptions);
        // The keys of a freshly created MutableTagMap are copied into an ArrayMap, so the TagMap
        // passed on is a separate object from the mutable one.
        ArrayMap tags = new ArrayMap<>();
        for (String key : tagMap.keys()) {
            tags.put(key, tagMap.get(key));
        }
        TagMap tagCopy = new TagMap(tags);
        mutableOptions.J(androidx.camera.core.impl.s_2.o,
                new androidx.camera.core.impl.d_2(surfaceList, captureConfigOptions, templateType,
                        cameraCaptureCallbacks, false, tagCopy, null));

        // Only IMAGE_CAPTURE gets ImageCaptureUnpacker; every other type shares
        // CaptureUnpacker.INSTANCE.
        mutableOptions.J(androidx.camera.core.impl.s_2.q,
                captureType == ConfigFactory.CaptureType.IMAGE_CAPTURE ? ImageCaptureUnpacker.INSTANCE : CaptureUnpacker.INSTANCE);

        DisplaySizeHelper helper = deviceHelper;
        if (captureType == previewType) {
            mutableOptions.J(androidx.camera.core.impl.k_2.j,
                    helper.getPreviewSize());
        }

        // The rotation is read from the display at call time, so a config built before the device
        // turns keeps the old rotation.
        int targetRotation = helper.getDisplay().getRotation();
        mutableOptions.J(androidx.camera.core.impl.k_2.f,
                targetRotation);

        if (captureType == ConfigFactory.CaptureType.VIDEO_CAPTURE) {
            mutableOptions.J(androidx.camera.core.impl.s_2.u, Boolean.TRUE);
        }

        return androidx.camera.core.impl.n_2.F(mutableOptions);
    }
}
