/*
 * A DeferrableSurface built with 34 and the given size, whose g returns the future held in the use
 * case's d field.
 */
package app.dispatch2;

import android.util.Size;
import android.view.Surface;

import androidx.camera.core.impl.DeferrableSurface;

public final class ProvidedSurface extends DeferrableSurface {
    public final androidx.camera.core.p_2 useCase;

    public ProvidedSurface(androidx.camera.core.p_2 useCase, Size size) {
        super(34, size);
        this.useCase = useCase;
    }

    @Override
    public j7.a_2<Surface> g() {
        return this.useCase.d;
    }
}
