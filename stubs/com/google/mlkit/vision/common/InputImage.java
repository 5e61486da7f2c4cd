package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common). The served one logs each image
 * through ML Kit's runtime (MlKitContext), which is not set up under Robolectric, so it is left out
 * of the build and this class takes its name. It only holds the picture for the stand-in
 * BarcodeScanner: a bitmap read from a file, or a camera frame with its rotation. Only the members
 * the app and the stand-ins call.
 */
public class InputImage {
    private final Bitmap bitmap;
    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, Image mediaImage, int rotationDegrees) {
        this.bitmap = bitmap;
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Reads the image at imageUri through the content resolver. An image that cannot be opened or
     * decoded throws IOException, as the served method does.
     */
    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(imageUri);
        if (in == null) {
            throw new IOException("Could not open " + imageUri);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Could not decode " + imageUri);
        }
        return new InputImage(bitmap, null, 0);
    }

    /**
     * A camera frame (YUV_420_888); rotationDegrees turns it upright.
     */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(null, image, rotationDegrees);
    }

    /** The bitmap of an image read from a file, else null. */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    /** The camera frame, else null. */
    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
