/*
 * Shows a transparent screen whose exit transition is built from the stored "AnimationTag" and
 * "AnimationSpeed" preferences. onStart switches it to immersive fullscreen. After a delay that
 * depends on the speed, onResume posts an i_2 task built with this activity. onCreate must run
 * first, because onResume reuses the speed it stores.
 */
package com.welsaro.screenlock;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welsaro.floatingbutton.R;

import app.util.AppSettings;
import app.ui.BaseActivity;

import androidx.activity.i_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnimationActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Kept as a field because onResume derives its delay from it; after onCreate it is never null
     * or empty.
     */
    public String animationSpeed;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transparent);

        // A missing or empty tag becomes "zoom_out".
        String animationTag = AppSettings.getInstance().prefs.getString("AnimationTag", "zoom_out");
        if (TextUtils.isEmpty(animationTag)) {
            animationTag = "zoom_out";
        }

        animationSpeed = AppSettings.getInstance().prefs.getString("AnimationSpeed", "speed_normal");
        if (TextUtils.isEmpty(animationSpeed)) {
            animationSpeed = "speed_normal";
        }

        // This default stays when a known tag meets an unknown speed. For example, tag "tv" with
        // speed "x" matches no inner branch and ends as zoom_out, not tv_out.
        int anim = R.anim.zoom_out;
        if (animationTag.equalsIgnoreCase("zoom_out")) {
            anim = R.anim.zoom_out;
            if (animationSpeed.equalsIgnoreCase("speed_normal")) {
                anim = R.anim.zoom_out;
            } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
                anim = R.anim.zoom_out_fast;
            } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
                anim = R.anim.zoom_out_slow;
            }
        } else if (animationTag.equalsIgnoreCase("tv")) {
            if (animationSpeed.equalsIgnoreCase("speed_normal")) {
                anim = R.anim.tv_out;
            } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
                anim = R.anim.tv_out_fast;
            } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
                anim = R.anim.tv_out_slow;
            }
        } else if (animationTag.equalsIgnoreCase("fade out")) {
            if (animationSpeed.equalsIgnoreCase("speed_normal")) {
                anim = R.anim.fade_out;
            } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
                anim = R.anim.fade_out_fast;
            } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
                anim = R.anim.fade_out_slow;
            }
        } else if (animationTag.equalsIgnoreCase("rotate_clockwise")) {
            if (animationSpeed.equalsIgnoreCase("speed_normal")) {
                anim = R.anim.rotate_clockwise;
            } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
                anim = R.anim.rotate_clockwise_fast;
            } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
                anim = R.anim.rotate_clockwise_slow;
            }
        } else if (animationTag.equalsIgnoreCase("rotate_anticlockwise")) {
            if (animationSpeed.equalsIgnoreCase("speed_normal")) {
                anim = R.anim.rotate_anticlockwise;
            } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
                anim = R.anim.rotate_anticlockwise_fast;
            } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
                anim = R.anim.rotate_anticlockwise_slow;
            }
        } else if (animationTag.equalsIgnoreCase("rotate_center")) {
            if (animationSpeed.equalsIgnoreCase("speed_normal")) {
                anim = R.anim.rotate_center;
            } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
                anim = R.anim.rotate_center_fast;
            } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
                anim = R.anim.rotate_center_slow;
            }
        } else if (animationTag.equalsIgnoreCase("random")) {
            // Six candidates are listed for each speed, and an unknown speed uses the normal set.
            List<Integer> anims = new ArrayList<>();
            anim = R.anim.zoom_out;

            if (animationSpeed.equalsIgnoreCase("speed_normal")) {
                anims.add(R.anim.fade_out);
                anims.add(R.anim.zoom_out);
                anims.add(R.anim.tv_out);
                anims.add(R.anim.rotate_clockwise);
                anims.add(R.anim.rotate_anticlockwise);
                anims.add(R.anim.rotate_center);
            } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
                anims.add(R.anim.fade_out_fast);
                anims.add(R.anim.zoom_out_fast);
                anims.add(R.anim.tv_out_fast);
                anims.add(R.anim.rotate_clockwise_fast);
                anims.add(R.anim.rotate_anticlockwise_fast);
                anims.add(R.anim.rotate_center_fast);
            } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
                anims.add(R.anim.fade_out_slow);
                anims.add(R.anim.zoom_out_slow);
                anims.add(R.anim.tv_out_slow);
                anims.add(R.anim.rotate_clockwise_slow);
                anims.add(R.anim.rotate_anticlockwise_slow);
                anims.add(R.anim.rotate_center_slow);
            } else {
                anims.add(R.anim.fade_out);
                anims.add(R.anim.zoom_out);
                anims.add(R.anim.tv_out);
                anims.add(R.anim.rotate_clockwise);
                anims.add(R.anim.rotate_anticlockwise);
                anims.add(R.anim.rotate_center);
            }

            // nextInt(6) picks an index from 0 to 5 with equal chance. For example, with
            // speed_fast, 2 selects tv_out_fast.
            int rand = new Random().nextInt(anims.size());
            anim = anims.get(rand);
        } else {
            anim = R.anim.zoom_out;
        }
        // Because this is called in onCreate, it applies to the transition that opened this
        // activity. translucent_in animates this screen in, and the chosen animation animates out
        // the screen being left.
        overridePendingTransition(R.anim.translucent_in, anim);
    }

    @Override
    public final boolean isForceUpdate() {
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The delay is 450 ms for normal, 350 ms for fast, 650 ms for slow, and stays 450 ms for
        // any other value.
        int timer = 450;
        if (animationSpeed.equalsIgnoreCase("speed_normal")) {
            timer = 450;
        } else if (animationSpeed.equalsIgnoreCase("speed_fast")) {
            timer = 350;
        } else if (animationSpeed.equalsIgnoreCase("speed_slow")) {
            timer = 650;
        }

        // Created during onResume on the main thread, so the Handler posts to the main looper.
        // Each resume posts another delayed task.
        new Handler().postDelayed(new i_2(7, this), timer);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // These flags hide the status and navigation bars and let the layout extend under them.
        // Sticky-free immersive mode keeps the bars hidden until the user swipes.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
