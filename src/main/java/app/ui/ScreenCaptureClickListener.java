/*
 * Handles a tap on one position of MediaBrowserResultActivity's item list. Tapping the item
 * already current opens it through an implicit redirect action, with its path and video flag.
 * Tapping any other item posts a page change to the pager holder.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import tasks.PageSelectRunnable;

public final class ScreenCaptureClickListener implements View.OnClickListener {
    public final MediaBrowserResultActivity owner;
    public final int position;

    public ScreenCaptureClickListener(MediaBrowserResultActivity mediaBrowserResultActivity, int i) {
        this.owner = mediaBrowserResultActivity;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.owner.pagerHolder;
        MediaBrowserResultActivity mediaBrowserResultActivity = this.owner;
        // The click is ignored when the list is null or empty, or when the position lies outside 0
        // to size - 1. For example, position 3 with 3 items is ignored.
        if (mediaBrowserResultActivity.items != null && mediaBrowserResultActivity.items.size() > 0 && this.position >= 0 && this.position <= mediaBrowserResultActivity.items.size() - 1) {
            if (mediaBrowserResultActivity.currentIndex == this.position) {
                String str = mediaBrowserResultActivity.items.get(this.position).path;
                boolean z = mediaBrowserResultActivity.isVideo;
                int i = ScreenCaptureRedirectActivity.DEFAULT_VALUE;
                Intent intent = new Intent();
                intent.setAction("com.welsaro.screenlock.action.SCREEN_CAPTURE_VIEW_REDIRECT");
                intent.putExtra("path", str);
                intent.putExtra("video", z);
                intent.addFlags(335544320);
                mediaBrowserResultActivity.startActivity(intent);
                mediaBrowserResultActivity.overridePendingTransition(0, 0);
                return;
            }
            // new Handler() binds to the calling thread's looper, so the page change runs after
            // this click returns. PageSelectRunnable receives the position, pagerHolder and 1.
            new Handler().post(new PageSelectRunnable(this.position, obj, 1));
        }
    }
}
