/*
 * Activity that runs the shared photo-view setup during creation and then immediately finishes
 * itself.
 */
package com.welsaro.screenlock;

import android.os.Bundle;

public class ScreenCapturePhotoViewVariantActivity extends BasePhotoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPhotoView();
        finish();
    }
}
