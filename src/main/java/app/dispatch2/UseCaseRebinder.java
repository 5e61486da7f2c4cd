/*
 * On a, first releases the surface in the object's o field and clears that field. It then calls d
 * on its l field. Only if j accepts cameraId does it build from cameraId, config and resolution
 * through x, apply the result with w, and finally call l().
 */
package app.dispatch2;

import android.util.Size;

import androidx.camera.core.impl.DeferrableSurface;

public final class UseCaseRebinder implements androidx.camera.core.impl.q_2.c_2 {
    public final androidx.camera.core.e_2 camera;
    public final String cameraId;
    public final androidx.camera.core.impl.h_2 config;
    public final Size resolution;

    public UseCaseRebinder(androidx.camera.core.e_2 camera, String cameraId, androidx.camera.core.impl.h_2 config,
            Size resolution) {
        this.camera = camera;
        this.cameraId = cameraId;
        this.config = config;
        this.resolution = resolution;
    }

    @Override
    public void a() {
        androidx.camera.core.e_2 useCase = this.camera;
        z.m_2.a();
        DeferrableSurface surface = useCase.o;
        if (surface != null) {
            surface.a();
            // o is cleared after release, so a second call finds null and does not release the
            // same surface again.
            useCase.o = null;
        }

        useCase.l.d();
        if (useCase.j(this.cameraId)) {
            useCase.w(useCase.x(this.cameraId, this.config, this.resolution).c());
            useCase.l();
        }
    }
}
