package app.icon;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import glidemodule.GlideComponentModule;

import java.io.InputStream;

import storage.StorageReference;
import storageglide.StorageStreamLoader;

/**
 * StorageImageLoader hands StorageReference objects to Glide as models; this module gives the
 * registry a StorageStreamLoader.Factory keyed by StorageReference and InputStream.
 */
public final class StorageGlideModule extends GlideComponentModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        registry.a(StorageReference.class, InputStream.class, new StorageStreamLoader.Factory());
    }
}
