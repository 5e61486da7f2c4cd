package com.welsaro.screenlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welsaro.floatingbutton.R;

import app.ui.BaseActivity;
import app.ui.DispatchClickListener;
import app.ui.UpdateClickListener;

/**
 * Shown instead of the app when the remote config forces an update (v1_force_update_type 1): tells
 * the user a new version is needed, with a button to the store listing and one to close.
 */
public class ForceUpdateActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ForceUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Never forwards to itself again.
     */
    @Override
    public boolean isForceUpdate() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        findViewById(R.id.update_btn).setOnClickListener(new UpdateClickListener(this, false, null));
        findViewById(R.id.close_btn).setOnClickListener(new DispatchClickListener(4, this));
    }
}
