/*
 * Stand-in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage), which
 * no served package has. Only the members the app calls: a gs:// location, nothing more.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.text.TextUtils;

/** A location in a storage bucket. Equal locations are equal references. */
public final class StorageReference {
    private final Uri uri;

    StorageReference(Uri uri) {
        this.uri = uri;
    }

    /**
     * The reference to path below this one; empty segments of path are dropped and the rest
     * URI-encoded.
     */
    public StorageReference child(String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        Uri.Builder builder = uri.buildUpon();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
            }
        }
        return new StorageReference(builder.build());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
