package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * Glide request builder whose overrides return this builder type.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder {
  /**
   * GlideRequestManager.j creates one of these for each requested resource class.
   */
  public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public final RequestBuilder A(i3.f_2 requestListener) {
    // Every override casts its result to GlideRequestBuilder. The cast throws ClassCastException
    // if the parent ever returns another builder type.
    return (GlideRequestBuilder) super.A(requestListener);
  }

  @Override
  public final RequestBuilder B_2(i3.a_2 requestOptions) {
    return (GlideRequestBuilder) super.B_2(requestOptions);
  }

  @Override
  public final RequestBuilder D_2() {
    return (GlideRequestBuilder) super.D_2();
  }

  @Override
  public final RequestBuilder G(i3.f_2 targetListener) {
    return (GlideRequestBuilder) super.G(targetListener);
  }

  @Override
  public final RequestBuilder H(Uri uri) {
    // The Uri, File, Object and String overloads call M directly rather than the matching super
    // method.
    return (GlideRequestBuilder) M(uri);
  }

  @Override
  public final RequestBuilder I(File file) {
    return (GlideRequestBuilder) M(file);
  }

  @Override
  public final RequestBuilder J(Integer resourceId) {
    return (GlideRequestBuilder) super.J(resourceId);
  }

  @Override
  public final RequestBuilder K(Object model) {
    return (GlideRequestBuilder) M(model);
  }

  @Override
  public final RequestBuilder L(String string) {
    return (GlideRequestBuilder) M(string);
  }

  @Override
  public final i3.a_2 a(i3.a_2 other) {
    // This delegates to B_2 with the same argument.
    return (GlideRequestBuilder) super.B_2(other);
  }

  @Override
  public final i3.a_2 c_5() {
    return (GlideRequestBuilder) super.D_2();
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    // clone delegates to D_2, the same call as c_5, not to Object.clone.
    return (GlideRequestBuilder) super.D_2();
  }

  @Override
  public final i3.a_2 d(Class resourceClass) {
    return (GlideRequestBuilder) super.d(resourceClass);
  }

  @Override
  public final i3.a_2 e(t2.l_2 diskCacheStrategy) {
    return (GlideRequestBuilder) super.e(diskCacheStrategy);
  }

  @Override
  public final i3.a_2 f(a3.k_2 downsampleStrategy) {
    return (GlideRequestBuilder) super.f(downsampleStrategy);
  }

  @Override
  public final i3.a_2 g() {
    return (GlideRequestBuilder) super.g();
  }

  @Override
  public final i3.a_2 h(GradientDrawable strategy) {
    return (GlideRequestBuilder) super.h(strategy);
  }

  @Override
  public final i3.a_2 k() {
    return (GlideRequestBuilder) super.k();
  }

  @Override
  public final i3.a_2 l() {
    return (GlideRequestBuilder) super.l();
  }

  @Override
  public final i3.a_2 m() {
    return (GlideRequestBuilder) super.m();
  }

  @Override
  public final i3.a_2 o(int width, int height) {
    return (GlideRequestBuilder) super.o(width, height);
  }

  @Override
  public final i3.a_2 p(Drawable errorDrawable) {
    return (GlideRequestBuilder) super.p(errorDrawable);
  }

  @Override
  public final i3.a_2 q() {
    return (GlideRequestBuilder) super.q();
  }

  @Override
  public final i3.a_2 s(r2.f_2 option, Object value) {
    return (GlideRequestBuilder) super.s(option, value);
  }

  @Override
  public final i3.a_2 t(r2.e_2 decodeFormat) {
    return (GlideRequestBuilder) super.t(decodeFormat);
  }

  @Override
  public final i3.a_2 j() {
    I = true;
    return this;
  }

  @Override
  public final i3.a_2 u() {
    return (GlideRequestBuilder) super.u();
  }

  @Override
  public final i3.a_2 v(a3.i_2 option) {
    // Delegates to y with true as the second argument.
    return (GlideRequestBuilder) y(option, true);
  }

  @Override
  public final i3.a_2 z() {
    return (GlideRequestBuilder) super.z();
  }
}
