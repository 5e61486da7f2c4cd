/*
 * Picks a display and reports a landscape size for it. getInstance builds one shared helper with
 * double-checked locking; getSize computes the size once through computeSize, which asks
 * getDisplay for the display, and then serves the cached value.
 */
package app.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.Size;
import android.view.Display;

import androidx.camera.camera2.internal.compat.quirk.DeviceQuirks;
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.camera.core.impl.SurfaceConfig;

public final class DisplaySizeHelper {
    public static final Object LOCK = new Object();
    public static final Size defaultSize = new Size(1920, 1080);
    /**
     * Volatile lets the unsynchronized first null check in getInstance see a fully built instance.
     */
    public static volatile DisplaySizeHelper sInstance = null;
    public final DisplayManager displayManager;
    public volatile Size cachedSize = null;
    /**
     * Null when the device has no ExtraCroppingQuirk, in which case computeSize uses only the
     * display size.
     */
    public final ExtraCroppingQuirk listeners = DeviceQuirks.get(ExtraCroppingQuirk.class);

    public static DisplaySizeHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    // A context passed on later calls is ignored once the instance exists.
                    sInstance = new DisplaySizeHelper(context);
                }
            }
        }
        return sInstance;
    }

    public DisplaySizeHelper(Context context) {
        this.displayManager = (DisplayManager) context.getSystemService("display");
    }

    // Landscape size of the display, capped at 1080p unless a larger quality size is available.
    public final Size computeSize() {
        Point point = new Point();
        Size size;
        Display display = getDisplay();
        display.getRealSize(point);
        int x = point.x;
        int y = point.y;
        // Example: a 1080x2400 portrait screen becomes 2400x1080; its area 2,592,000 exceeds
        // 1920x1080's 2,073,600, so the result is capped to 1920x1080.
        if (x > y) {
            size = new Size(x, y);
        } else {
            size = new Size(y, x);
        }
        Size result = size;
        Size maxSize = defaultSize;
        if (result.getWidth() * result.getHeight() > maxSize.getWidth() * maxSize.getHeight()) {
            result = maxSize;
        }
        if (this.listeners != null) {
            Size qualitySize = this.listeners.getVerifiedResolution(SurfaceConfig.ConfigType.PRIV);
            if (qualitySize != null && qualitySize.getWidth() * qualitySize.getHeight() > result.getWidth() * result.getHeight()) {
                result = qualitySize;
            }
        }
        return result;
    }

    // Prefers the largest display that is not off, else the largest display at all.
    public final Display getDisplay() {
        Display[] displays = this.displayManager.getDisplays();
        // A lone display is returned without checking its state.
        if (displays.length == 1) {
            return displays[0];
        }
        int maxArea = -1;
        Display display = null;
        int maxActiveArea = -1;
        for (Display candidate : displays) {
            // State 1 is Display.STATE_OFF; among the other displays the first one with the
            // strictly largest area wins ties.
            if (candidate.getState() != 1) {
                Point point = new Point();
                candidate.getRealSize(point);
                int width = point.x;
                int height = point.y;
                if (width * height > maxActiveArea) {
                    display = candidate;
                    maxActiveArea = width * height;
                }
            }
        }
        if (display != null) {
            return display;
        }
        for (Display candidate : displays) {
            Point point = new Point();
            candidate.getRealSize(point);
            int width = point.x;
            int height = point.y;
            if (width * height > maxArea) {
                maxArea = width * height;
                display = candidate;
            }
        }
        if (display != null) {
            return display;
        }
        // Reached only when the display array is empty, since any display's area beats the
        // starting -1.
        throw new IllegalArgumentException("No display can be found from the input display manager!");
    }

    public final Size getSize() {
        // No lock guards this cache, so two threads may both compute the size, and the later write
        // wins.
        if (this.cachedSize != null) {
            return this.cachedSize;
        }
        this.cachedSize = computeSize();
        return this.cachedSize;
    }
}
