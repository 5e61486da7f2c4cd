/*
 * Subclasses Glide's RequestOptions only so that chained option calls keep the IconRequestOptions
 * type. Each override calls the same method on the base class and casts the result back. The casts
 * hold because the base class returns either this object or a clone of it, and cloning keeps the
 * runtime class. No override adds behaviour of its own.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class IconRequestOptions extends RequestOptions {
    /**
     * After lock, Glide refuses further changes to these options unless auto-clone is on.
     */
    @Override
    public final IconRequestOptions lock() {
        return (IconRequestOptions) super.lock();
    }

    public IconRequestOptions() {
        super();
    }

    @Override
    public final IconRequestOptions autoClone() {
        return (IconRequestOptions) super.autoClone();
    }

    @Override
    public final IconRequestOptions clone() {
        return (IconRequestOptions) super.clone();
    }

    @Override
    public final IconRequestOptions decode(final Class clazz) {
        return (IconRequestOptions) super.decode(clazz);
    }

    @Override
    public final IconRequestOptions diskCacheStrategy(final DiskCacheStrategy strategy) {
        return (IconRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final IconRequestOptions downsample(final DownsampleStrategy sampling) {
        return (IconRequestOptions) super.downsample(sampling);
    }

    @Override
    public final IconRequestOptions error(final int resourceId) {
        return (IconRequestOptions) super.error(resourceId);
    }

    @Override
    public final IconRequestOptions error(final Drawable drawable) {
        return (IconRequestOptions) super.error(drawable);
    }

    @Override
    public final IconRequestOptions set(final Option option, final Object value) {
        return (IconRequestOptions) super.set(option, value);
    }

    @Override
    public final IconRequestOptions signature(final Key key) {
        return (IconRequestOptions) super.signature(key);
    }

    @Override
    public final IconRequestOptions skipMemoryCache(final boolean skip) {
        return (IconRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final IconRequestOptions transform(final Transformation transformation) {
        return (IconRequestOptions) super.transform(transformation);
    }

    @Override
    public final IconRequestOptions useAnimationPool(final boolean flag) {
        return (IconRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public final IconRequestOptions apply(final BaseRequestOptions<?> other) {
        return (IconRequestOptions) super.apply(other);
    }

    @Override
    public final IconRequestOptions optionalCenterCrop() {
        return (IconRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public final IconRequestOptions optionalCenterInside() {
        return (IconRequestOptions) super.optionalCenterInside();
    }

    @Override
    public final IconRequestOptions optionalFitCenter() {
        return (IconRequestOptions) super.optionalFitCenter();
    }

    @Override
    public final IconRequestOptions override(final int width, final int height) {
        return (IconRequestOptions) super.override(width, height);
    }

    @Override
    public final IconRequestOptions placeholder(final Drawable drawable) {
        return (IconRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final IconRequestOptions priority(final Priority priority) {
        return (IconRequestOptions) super.priority(priority);
    }
}
