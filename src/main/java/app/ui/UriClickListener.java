package app.ui;

import android.net.Uri;
import android.view.View;

/** Dismisses the icon shape dialog, then crops the source image into the
 * output uri. */
public final class UriClickListener implements View.OnClickListener {
    public final IconPickerActivity activity;
    public final Uri source;
    public final Uri output;

    public UriClickListener(IconPickerActivity activity, Uri source, Uri output) {
        this.activity = activity;
        this.source = source;
        this.output = output;
    }

    @Override
    public final void onClick(View view) {
        IconPickerActivity activity = this.activity;
        // The shape dialog is dismissed before the crop starts. Source and output are passed
        // through unchanged.
        activity.iconShapeDialog.dismissSafely();
        activity.cropImage(source, output, 3);
    }
}
