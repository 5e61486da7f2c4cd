package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Each override calls the parent and casts the result back, so chained calls keep this type. Every
 * cast needs the parent to return an instance of this class.
 */
public final class IconRequestOptions extends i3.g_2 {
    @Override
    public final i3.a_2 j() {
        I = true;
        return this;
    }

    public IconRequestOptions() {
        super();
    }

    @Override
    public final i3.a_2 b() {
        return (IconRequestOptions) super.b();
    }

    @Override
    public final i3.a_2 c_5() {
        return (IconRequestOptions) super.c_5();
    }

    @Override
    public final i3.a_2 d(final Class clazz) {
        return (IconRequestOptions) super.d(clazz);
    }

    @Override
    public final i3.a_2 e(final t2.l_2 strategy) {
        return (IconRequestOptions) super.e(strategy);
    }

    @Override
    public final i3.a_2 f(final a3.k_2 sampling) {
        return (IconRequestOptions) super.f(sampling);
    }

    @Override
    public final i3.a_2 g() {
        return (IconRequestOptions) super.g();
    }

    @Override
    public final i3.a_2 h(final GradientDrawable drawable) {
        return (IconRequestOptions) super.h(drawable);
    }

    @Override
    public final i3.a_2 s(final r2.f_2 option, final Object value) {
        return (IconRequestOptions) super.s(option, value);
    }

    @Override
    public final i3.a_2 t(final r2.e_2 key) {
        return (IconRequestOptions) super.t(key);
    }

    @Override
    public final i3.a_2 u() {
        return (IconRequestOptions) super.u();
    }

    @Override
    public final i3.a_2 v(final a3.i_2 transformation) {
        // Goes through y(transformation, true) instead of super.v.
        return (IconRequestOptions) y(transformation, true);
    }

    @Override
    public final i3.a_2 z() {
        return (IconRequestOptions) super.z();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Cloning delegates to c_5, so clone() and c_5() return the same kind of copy.
        return (IconRequestOptions) super.c_5();
    }

    @Override
    public final IconRequestOptions a(final i3.a_2<?> other) {
        return (IconRequestOptions) super.a(other);
    }

    @Override
    public final i3.a_2 k() {
        return (IconRequestOptions) super.k();
    }

    @Override
    public final i3.a_2 l() {
        return (IconRequestOptions) super.l();
    }

    @Override
    public final i3.a_2 m() {
        return (IconRequestOptions) super.m();
    }

    @Override
    public final i3.a_2 o(final int width, final int height) {
        return (IconRequestOptions) super.o(width, height);
    }

    @Override
    public final i3.a_2 p(final Drawable drawable) {
        return (IconRequestOptions) super.p(drawable);
    }

    @Override
    public final i3.a_2 q() {
        return (IconRequestOptions) super.q();
    }
}
