package callbacks;

import com.welsaro.screenlock.widget.BoomMenuRelativeLayout;

/**
 * Key listener that FloatingShortcutService hands to its boom menu window (kind 13, target the
 * service): on a Back release the window closes the service's current boom menu through target.
 */
public final class KeyEventCallback implements BoomMenuRelativeLayout.KeyEventListener {
    public final int kind;
    public final Object target;

    public KeyEventCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
