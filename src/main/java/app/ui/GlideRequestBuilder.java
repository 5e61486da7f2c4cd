/*
 * Subclass of Glide's RequestBuilder whose overrides add no behaviour: each calls the superclass
 * method and casts the result to GlideRequestBuilder. Request state lives in RequestBuilder and
 * its options base class. The cast works only when the superclass returns this builder or a copy
 * of it; any other builder type would throw ClassCastException at that call.
 * GlideRequestManager.as creates instances, so requests started from that manager pass through
 * this type.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Glide request builder whose overrides return this builder type.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder {
  /**
   * All arguments go straight to RequestBuilder; GlideRequestManager.as passes its Glide instance,
   * itself, the requested class and its context.
   */
  public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  @Override
  public final RequestBuilder addListener(RequestListener requestListener) {
    // addListener adds to any listeners already on the request, while listener below replaces
    // them; both return the builder cast back to this type.
    return (GlideRequestBuilder) super.addListener(requestListener);
  }

  @Override
  public final RequestBuilder apply(BaseRequestOptions requestOptions) {
    return (GlideRequestBuilder) super.apply(requestOptions);
  }

  @Override
  public final RequestBuilder clone() {
    // The copy must keep this runtime class for the cast to succeed.
    return (GlideRequestBuilder) super.clone();
  }

  @Override
  public final RequestBuilder listener(RequestListener targetListener) {
    return (GlideRequestBuilder) super.listener(targetListener);
  }

  @Override
  public final RequestBuilder load(Uri uri) {
    return (GlideRequestBuilder) super.load(uri);
  }

  @Override
  public final RequestBuilder load(File file) {
    return (GlideRequestBuilder) super.load(file);
  }

  @Override
  public final RequestBuilder load(Integer resourceId) {
    return (GlideRequestBuilder) super.load(resourceId);
  }

  /**
   * Java picks the most specific overload by static type, so this one serves models whose static
   * type matches none of the Uri, File, Integer or String overloads.
   */
  @Override
  public final RequestBuilder load(Object model) {
    return (GlideRequestBuilder) super.load(model);
  }

  @Override
  public final RequestBuilder load(String string) {
    return (GlideRequestBuilder) super.load(string);
  }

  @Override
  public final BaseRequestOptions decode(Class resourceClass) {
    return (GlideRequestBuilder) super.decode(resourceClass);
  }

  @Override
  public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (GlideRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public final BaseRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (GlideRequestBuilder) super.downsample(downsampleStrategy);
  }

  /**
   * Takes a resource id; the Drawable overload below takes the image itself.
   */
  @Override
  public final BaseRequestOptions error(int resourceId) {
    return (GlideRequestBuilder) super.error(resourceId);
  }

  @Override
  public final BaseRequestOptions error(Drawable strategy) {
    return (GlideRequestBuilder) super.error(strategy);
  }

  @Override
  public final BaseRequestOptions optionalCenterCrop() {
    return (GlideRequestBuilder) super.optionalCenterCrop();
  }

  @Override
  public final BaseRequestOptions optionalCenterInside() {
    return (GlideRequestBuilder) super.optionalCenterInside();
  }

  @Override
  public final BaseRequestOptions optionalFitCenter() {
    return (GlideRequestBuilder) super.optionalFitCenter();
  }

  @Override
  public final BaseRequestOptions override(int width, int height) {
    return (GlideRequestBuilder) super.override(width, height);
  }

  @Override
  public final BaseRequestOptions placeholder(Drawable errorDrawable) {
    return (GlideRequestBuilder) super.placeholder(errorDrawable);
  }

  @Override
  public final BaseRequestOptions priority(Priority priority) {
    return (GlideRequestBuilder) super.priority(priority);
  }

  @Override
  public final BaseRequestOptions set(Option option, Object value) {
    return (GlideRequestBuilder) super.set(option, value);
  }

  @Override
  public final BaseRequestOptions signature(Key decodeFormat) {
    return (GlideRequestBuilder) super.signature(decodeFormat);
  }

  @Override
  public final BaseRequestOptions lock() {
    return (GlideRequestBuilder) super.lock();
  }

  @Override
  public final BaseRequestOptions skipMemoryCache(boolean skip) {
    return (GlideRequestBuilder) super.skipMemoryCache(skip);
  }

  @Override
  public final BaseRequestOptions transform(Transformation option) {
    return (GlideRequestBuilder) super.transform(option);
  }

  @Override
  public final BaseRequestOptions useAnimationPool(boolean flag) {
    return (GlideRequestBuilder) super.useAnimationPool(flag);
  }
}
