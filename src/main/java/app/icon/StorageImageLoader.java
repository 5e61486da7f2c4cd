package app.icon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.activity.p_2;

import bitmap.BitmapDecodeOptions;
import bitmap.CacheOption;
import bitmap.DownsampleOption;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.common.internal.Preconditions;

import decodeformat.DecodeFormat;

import diskcache.DiskCacheStrategy;

import firebaseapp.AppInstance;
import firebaseapp.AppOptions;

import gif.GifDecodeOptions;

import iconload.ImageLoadCallback;

import java.io.UnsupportedEncodingException;

import request.BaseRequestOptions;
import request.ImageRequest;
import request.ImageRequestListener;
import request.ImageRequestOptions;

import storage.StorageInstance;
import storage.StorageReference;

import storageinternal.StorageUri;

import target.ImageTarget;

import util.PlatformUtil;

/**
 * Loads the image at a storage path into an ImageView, or into a bitmap passed to an
 * ImageLoadCallback. Work always runs on the main thread, and a timeout is checked 5000 ms after
 * starting.
 */
public final class StorageImageLoader {
    public ImageRequest request;

    public final String path;
    public final Drawable placeholder;
    public final boolean preferArgb;

    public ImageView imageView;

    public int width;
    public int height;
    public ImageLoadCallback listener;

    /**
     * Shared by every load of this instance, so both callbacks can remove the same posted timeout.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Reports a load that is still running when the delay posted after starting it runs out
    public final java.lang.Runnable hideRunnable = new java.lang.Runnable() {
        @Override
        public final void run() {
            ImageRequest current = StorageImageLoader.this.request;
            if (current != null && current.isRunning()) {
                ImageLoadCallback callback = StorageImageLoader.this.listener;
                if (callback != null) {
                    callback.onLoadTimeout();
                }
            }
        }
    };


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
     * An empty path or a null context does nothing. Off the main thread, loading is posted to the
     * main looper instead of running inline.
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


    /**
     * Throws IllegalArgumentException if the configured bucket cannot be parsed, and
     * IllegalStateException if the resulting instance has no bucket name.
     */
    public final void loadImage(Context context) {
        AppInstance.initialize(context.getApplicationContext());
        AppInstance app = AppInstance.getInstance();
        app.ensureNotDeleted();
        AppOptions options = app.options;
        String bucket = options.storageBucket;
        StorageInstance storage;
        if (bucket == null) {
            storage = StorageInstance.forApp(app, null);
        } else {
            try {
                app.ensureNotDeleted();
                storage = StorageInstance.forApp(app, StorageUri.parse("gs://" + options.storageBucket));
            } catch (UnsupportedEncodingException e) {
                Log.e("FirebaseStorage", "Unable to parse bucket:".concat(bucket), e);
                throw new IllegalArgumentException("The storage Uri could not be parsed.");
            }
        }
        String bucketName = storage.bucketName;
        if (TextUtils.isEmpty(bucketName)) {
            throw new IllegalStateException("FirebaseApp was not initialized with a bucket name.");
        }
        Uri rootUri = new Uri.Builder().scheme("gs").authority(bucketName).path("/").build();
        Preconditions.j(rootUri, "uri must not be null");
        Preconditions.a("The supplied bucketname does not match the storage bucket of the current instance.", TextUtils.isEmpty(bucketName) || rootUri.getAuthority().equalsIgnoreCase(bucketName));
        String childName = this.path;
        Preconditions.a("childName cannot be null or empty", !TextUtils.isEmpty(childName));
        String childPath = p_2.I(childName);
        Uri.Builder buildUpon = rootUri.buildUpon();
        // An empty child path leaves the reference at the bucket root.
        if (TextUtils.isEmpty(childPath)) {
            childPath = "";
        } else {
            // Slashes are restored after encoding so they still separate segments; "icons/a b.png"
            // becomes "icons/a%20b.png".
            String encode = Uri.encode(childPath);
            Preconditions.i(encode);
            childPath = encode.replace("%2F", "/");
        }
        StorageReference reference = new StorageReference(buildUpon.appendEncodedPath(childPath).build(), storage);
        // Captured as finals so the anonymous target below can remove the timeout.
        final java.lang.Runnable runnable = this.hideRunnable;
        final Handler handler2 = this.handler;
        if (imageView != null) {
            // Nothing is started or timed for an Activity that is already destroyed.
            if ((context instanceof Activity) && PlatformUtil.supportsDestroyedCheck() && ((Activity) context).isDestroyed()) {
                return;
            }
            // Kept so hideRunnable can ask whether the load is still running.
            this.request = Glide.c(context).c(context).o(reference)
                    .B_2(new ImageRequestOptions().p(placeholder).e(DiskCacheStrategy.c)).G(new ImageRequestListener<Drawable>() {
                        @Override
                        public void onResourceReady(Object obj) {
                            // Once the load finishes either way, the pending timeout is dropped so
                            // it is not reported for a finished load.
                            handler.removeCallbacks(hideRunnable);
                        }

                        @Override
                        public void onLoadFailed() {
                            handler.removeCallbacks(hideRunnable);
                        }
                    }).E(imageView).h();
            handler.postDelayed(runnable, 5000);
        } else if (listener != null) {
            BaseRequestOptions bitmapOptions = new ImageRequestOptions();
            bitmapOptions.w(DownsampleOption.TRANSFORM_STRATEGY, new CacheOption());
            // Asks both the bitmap and the GIF decoders for ARGB_8888 instead of their default
            // format.
            if (preferArgb) {
                bitmapOptions.s(BitmapDecodeOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888).s(GifDecodeOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888);
            }
            RequestBuilder requestBuilder = ((RequestBuilder) Glide.c(context).c(context).k().p(placeholder))
                    .K(reference).B_2(bitmapOptions);
            final ImageTarget<Bitmap> imageLoadTarget = new ImageTarget<Bitmap>(width, height) {
                @Override
                public void onResourceReady(Object obj) {
                    Bitmap bitmap = (Bitmap) obj;
                    listener.onBitmapLoaded(bitmap);
                    handler2.removeCallbacks(runnable);
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                    listener.onLoadCleared(drawable);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    listener.onLoadFailed();
                    handler2.removeCallbacks(runnable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    listener.onLoadStarted();
                    handler2.removeCallbacks(runnable);
                }
            };
            requestBuilder.F(imageLoadTarget, requestBuilder);
            // Read from the target after the request is started, so hideRunnable sees the live
            // request.
            this.request = imageLoadTarget.request;
            // Posted after the request begins, so a removal made in onLoadStarted during the call
            // above does not cancel it.
            handler2.postDelayed(runnable, 5000);
        }
    }
}
