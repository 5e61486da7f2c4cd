/*
 * Glide RequestManager subclass whose request-building methods hand out GlideRequestBuilder
 * instances. as(Class) is the one place that constructs the builder. The asBitmap, asDrawable and
 * load overrides call super and cast the result, which relies on the superclass building its
 * requests through the overridden as. setRequestOptions routes every options object through
 * IconRequestOptions before the superclass receives it.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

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
  public final RequestBuilder as(Class resourceClass) {
    // Builds from RequestManager's inherited glide and context fields and passes this manager as
    // the owner; resourceClass becomes the builder's transcode class.
    return new GlideRequestBuilder<>(glide, this, resourceClass, context);
  }

  @Override
  public final RequestBuilder asBitmap() {
    return (GlideRequestBuilder) super.asBitmap();
  }

  @Override
  public final RequestBuilder asDrawable() {
    return (GlideRequestBuilder) super.asDrawable();
  }

  @Override
  public final RequestBuilder load(Uri uri) {
    return (GlideRequestBuilder) super.load(uri);
  }

  @Override
  public final RequestBuilder load(Object model) {
    return (GlideRequestBuilder) super.load(model);
  }

  @Override
  public final RequestBuilder load(File file) {
    return (GlideRequestBuilder) super.load(file);
  }

  @Override
  public final RequestBuilder load(Integer resourceId) {
    return (GlideRequestBuilder) super.load(resourceId);
  }

  @Override
  public final RequestBuilder load(String model) {
    return (GlideRequestBuilder) super.load(model);
  }

  @Override
  public final void setRequestOptions(RequestOptions overrideOptions) {
    // Options that are already IconRequestOptions pass through. Any others are wrapped first, so
    // super.setRequestOptions here only ever receives IconRequestOptions.
    if (overrideOptions instanceof IconRequestOptions) {
      super.setRequestOptions(overrideOptions);
    } else {
      super.setRequestOptions(new IconRequestOptions().apply(overrideOptions));
    }
  }
}
