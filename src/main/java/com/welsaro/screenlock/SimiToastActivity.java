/*
 * Shows a toast-like message as a full activity. The message and a duration code come from the
 * launching intent, and the text is placed in a box three quarters of the screen wide. A runnable
 * is posted to run after 7 or 4 seconds and is removed in onDestroy. On Xiaomi devices, when the
 * static dismissPending flag is false, this creation finishes at once and resets the flag so that
 * the next one shows.
 */
package com.welsaro.screenlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsaro.floatingbutton.R;

import app.accessibility.RomPermissionUtils;
import app.accessibility.ScreenUtils;

import app.dispatch.ClickDispatcher;
import app.ui.BaseActivity;

import app.util.AppUtils;

public class SimiToastActivity extends BaseActivity {
    public static boolean dismissPending = true;
    public final d.i_2 dismissRunnable = new d.i_2(15, this);
    private final Handler dismissHandler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RomPermissionUtils.isXiaomi(this)) {
            if (!dismissPending) {
                dismissPending = true;
                finish();
                return;
            }
            AppUtils.mainHandler.removeMessages(1000);
        }
        // 512 is WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, which lets the window extend
        // past the screen decorations.
        getWindow().setFlags(512, 512);
        setContentView(R.layout.activity_toast);
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        int duration = intent.getIntExtra("duration", 1);
        findViewById(R.id.root_view).setOnClickListener(new ClickDispatcher(10, this));
        ((TextView) findViewById(R.id.text)).setText(message);
        // A duration of 1, which is also the default when the extra is missing, gives 7000 ms. Any
        // other value gives 4000 ms.
        long toastTime = (long) (duration == 1 ? 7000 : 4000);
        dismissHandler.postDelayed(this.dismissRunnable, toastTime);
        View toastLayout = findViewById(R.id.toast_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toastLayout.getLayoutParams();
        lp.width = ScreenUtils.getScreenSize(this, false).x;
        // For example, a reported width of 1080 px becomes 810 px.
        lp.width = (int) (((float) lp.width) * 0.75f);
        toastLayout.setLayoutParams(lp);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dismissHandler.removeCallbacks(this.dismissRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
