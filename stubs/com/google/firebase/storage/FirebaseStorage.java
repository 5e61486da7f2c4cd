/*
 * Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage), which no
 * served package has. Only the members the app calls. It names the bucket of the app's Firebase
 * options; there is no storage service behind it (see FirebaseImageLoader).
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

/** The storage bucket of a FirebaseApp. */
public final class FirebaseStorage {
    private final String bucketName;

    private FirebaseStorage(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * The storage of the app's bucket; throws IllegalStateException when the app's options name
     * no bucket.
     */
    public static FirebaseStorage getInstance(FirebaseApp app) {
        String bucket = app.getOptions().getStorageBucket();
        if (TextUtils.isEmpty(bucket)) {
            throw new IllegalStateException("FirebaseApp was not initialized with a bucket name.");
        }
        return new FirebaseStorage(bucket);
    }

    /** The reference to the bucket's root. */
    public StorageReference getReference() {
        return new StorageReference(new Uri.Builder().scheme("gs").authority(bucketName).path("/").build());
    }
}
