/*
 * Loads an image from a Firebase Storage path through Glide, either straight into an ImageView or
 * as a Bitmap of a set size handed to an ImageLoadCallback. The Glide request is always started on
 * the main thread. After it starts, hideRunnable is posted 5000 ms later on the main-looper
 * handler, and the Glide callbacks remove it. The handler and the request field are shared with
 * hideRunnable, which reports a timeout only if that request is still running.
 */
package app.icon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.activity.DebugLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.image.ImageLoadCallback;

public final class StorageImageLoader {
    /**
     * Holds the request from the most recent loadImage call and is read by hideRunnable. It stays
     * null until a load has started.
     */
    public Request request;

    public final String path;
    public final Drawable placeholder;
    public final boolean preferArgb;

    public ImageView imageView;

    public int width;
    public int height;
    public ImageLoadCallback listener;

    /**
     * Posting the timeout and removing it must use this one handler, because removeCallbacks only
     * drops runnables that were posted to the same handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Reports a load that is still running when the delay posted after starting it runs out
    public final java.lang.Runnable hideRunnable = new java.lang.Runnable() {
        @Override
        public final void run() {
            Request current = StorageImageLoader.this.request;
            if (current != null && current.isRunning()) {
                ImageLoadCallback callback = StorageImageLoader.this.listener;
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }
    };


    /**
     * Builds a loader in callback mode: imageView stays null, so loadImage takes the Bitmap branch
     * and delivers results to the listener.
     */
    public StorageImageLoader(String path, int width,
                              int height,
                              ImageLoadCallback listener,
                              Drawable placeholder, boolean preferArgb) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.placeholder = placeholder;
        this.preferArgb = preferArgb;
    }


    /**
     * Builds a loader in view mode: listener stays null, so hideRunnable has no callback to report
     * a timeout to, and width and height remain 0.
     */
    public StorageImageLoader(String path,
                                  ImageView imageView,
                                  Drawable placeholder,
                                  boolean preferArgb){
        this.path = path;
        this.imageView = imageView;
        this.placeholder = placeholder;
        this.preferArgb = preferArgb;
    }

    /**
     * Does nothing when the path is null or empty, or when the context is null. On the main thread
     * it loads at once; from any other thread it posts the load to the main looper, because
     * Glide's into() must be called on the main thread.
     */
    public final void load(final Context context) {
        if (!TextUtils.isEmpty(this.path) && context != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                loadImage(context);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new java.lang.Runnable() {
                @Override
                public final void run() {
                    StorageImageLoader.this.loadImage(context);
                }
            });
        }
    }


    public final void loadImage(Context context) {
        FirebaseApp.initializeApp(context.getApplicationContext());
        FirebaseApp app = FirebaseApp.getInstance();
        // The app's storage bucket (IllegalStateException when its options name none) and the
        // reference to the path in it: empty segments are dropped and the rest URI-encoded, so
        // "icons/a b.png" becomes "icons/a%20b.png".
        StorageReference reference = FirebaseStorage.getInstance(app).getReference().child(this.path);
        final java.lang.Runnable runnable = this.hideRunnable;
        final Handler handler2 = this.handler;
        // The view branch is tested first, so a loader with both a view and a listener would load
        // into the view.
        if (imageView != null) {
            // Activity.isDestroyed exists from API 17, and Glide.with rejects a destroyed
            // Activity. Returning here starts no request and posts no timeout, and the request
            // field keeps whatever it held before.
            if ((context instanceof Activity) && Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed()) {
                return;
            }
            // DiskCacheStrategy.DATA keeps the fetched source bytes on disk rather than the
            // decoded image. Both listener methods return false, so Glide still sets the result or
            // the error state on the view itself.
            this.request = Glide.with(context).load(reference)
                    .apply(new RequestOptions().placeholder(placeholder).diskCacheStrategy(DiskCacheStrategy.DATA)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target,
                                @NonNull DataSource dataSource, boolean isFirstResource) {
                            handler.removeCallbacks(hideRunnable);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target,
                                boolean isFirstResource) {
                            handler.removeCallbacks(hideRunnable);
                            return false;
                        }
                    }).into(imageView).getRequest();
            // The 5000 ms delay starts only after into() has begun the request, and it is
            // cancelled when the request finishes successfully or fails.
            handler.postDelayed(runnable, 5000);
        } else if (listener != null) {
            BaseRequestOptions bitmapOptions = new RequestOptions();
            // fitCenter scales the bitmap to fit within the width by height box of the target
            // while keeping its aspect ratio.
            bitmapOptions = bitmapOptions.fitCenter();
            // ARGB_8888 is requested for both still images and GIF frames; without the flag,
            // Glide's default decode format applies.
            if (preferArgb) {
                bitmapOptions = bitmapOptions.set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888).set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888);
            }
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().placeholder(placeholder)
                    .load(reference).apply(bitmapOptions);
            // Glide's CustomTarget requires width and height that are each positive or
            // Target.SIZE_ORIGINAL, and throws otherwise. A loader built with size 0 fails here.
            final CustomTarget<Bitmap> imageLoadTarget = new CustomTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // The bitmap reaches the callback before the pending timeout is removed.
                    listener.onBitmapLoaded(bitmap);
                    handler2.removeCallbacks(runnable);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                    // The timeout is not removed here. A cleared request is no longer running,
                    // though, so hideRunnable then reports nothing.
                    listener.onLoadCleared();
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    listener.onLoadFailed();
                    handler2.removeCallbacks(runnable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    // The placeholder set on the request builder reaches the callback as this
                    // drawable.
                    listener.onLoadStarted(drawable);
                    handler2.removeCallbacks(runnable);
                }
            };
            requestBuilder.into(imageLoadTarget);
            // Glide stores the started request on the target, so it is read back here for
            // hideRunnable to check.
            this.request = imageLoadTarget.getRequest();
            handler2.postDelayed(runnable, 5000);
        }
    }
}
