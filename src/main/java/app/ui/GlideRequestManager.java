package app.ui;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * Glide request manager that returns GlideRequestBuilder requests.
 */
public final class GlideRequestManager extends RequestManager {
  public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode,
      Context context) {
    super(glide, lifecycle, requestManagerTreeNode, context);
  }

  @Override
  public final RequestBuilder j(Class resourceClass) {
    // This is the only place shown that constructs GlideRequestBuilder. The other overrides only
    // cast.
    return new GlideRequestBuilder<>(p, this, resourceClass, q);
  }

  @Override
  public final RequestBuilder k() {
    return (GlideRequestBuilder) super.k();
  }

  @Override
  public final RequestBuilder l() {
    return (GlideRequestBuilder) super.l();
  }

  @Override
  public final RequestBuilder n(Uri uri) {
    return (GlideRequestBuilder) super.n(uri);
  }

  @Override
  public final RequestBuilder o(e9.g_2 model) {
    return (GlideRequestBuilder) super.o(model);
  }

  @Override
  public final RequestBuilder p(File file) {
    return (GlideRequestBuilder) super.p(file);
  }

  @Override
  public final RequestBuilder q(Integer resourceId) {
    return (GlideRequestBuilder) super.q(resourceId);
  }

  @Override
  public final RequestBuilder r(String model) {
    return (GlideRequestBuilder) super.r(model);
  }

  @Override
  public final void u(i3.g_2 overrideOptions) {
    // Options that are already AppGlideOptions pass through. Any others are wrapped first, so
    // super.u here only ever receives AppGlideOptions.
    if (overrideOptions instanceof AppGlideOptions) {
      super.u(overrideOptions);
    } else {
      super.u(new AppGlideOptions().a(overrideOptions));
    }
  }
}
