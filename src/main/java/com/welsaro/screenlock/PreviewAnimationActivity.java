/*
 * Shows a transparent layout and uses the transition that opens it to play an exit animation
 * picked from two intent extras, "animation" and "speed". onCreate maps that pair to one anim
 * resource, which defaults to zoom_out, and passes it to overridePendingTransition. onResume then
 * posts a DelayedShowRunnable 450 ms later. The animation choice happens only in onCreate, so it
 * is made once for each new instance of the activity.
 */
package com.welsaro.screenlock;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.welsaro.floatingbutton.R;

import app.ui.BaseActivity;

import support.DelayedShowRunnable;

import java.util.ArrayList;
import java.util.Random;

public class PreviewAnimationActivity extends BaseActivity {
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.activity_transparent);
    
    // A missing or empty extra becomes zoom_out, and a missing or empty speed becomes
    // speed_normal, so the comparisons below never run on null.
    String animation = getIntent().getStringExtra("animation");
    if (TextUtils.isEmpty(animation)) {
      animation = "zoom_out";
    }
    
    String speed = getIntent().getStringExtra("speed");
    if (TextUtils.isEmpty(speed)) {
      speed = "speed_normal";
    }
    
    // This default stays when the animation name matches no branch. For example, "slide" keeps
    // zoom_out. Every comparison ignores case, so "TV" takes the tv branch.
    int exitResId = R.anim.zoom_out;
    if (animation.equalsIgnoreCase("zoom_out")) {
      if (speed.equalsIgnoreCase("speed_normal")) {
        exitResId = R.anim.zoom_out;
      }
      else if (speed.equalsIgnoreCase("speed_fast")) {
        exitResId = R.anim.zoom_out_fast;
      }
      else if (speed.equalsIgnoreCase("speed_slow")) {
        exitResId = R.anim.zoom_out_slow;
      }
      else {
        exitResId = R.anim.zoom_out;
      }
    }
    else if (animation.equalsIgnoreCase("tv")) {
      if (speed.equalsIgnoreCase("speed_normal")) {
        exitResId = R.anim.tv_out;
      }
      else if (speed.equalsIgnoreCase("speed_fast")) {
        exitResId = R.anim.tv_out_fast;
      }
      else if (speed.equalsIgnoreCase("speed_slow")) {
        exitResId = R.anim.tv_out_slow;
      }
      else {
        // An unrecognised speed in any branch falls back to the normal zoom_out, not to that
        // animation's normal variant. For example, tv with "speed_turbo" yields zoom_out.
        exitResId = R.anim.zoom_out;
      }
    }
    else if (animation.equalsIgnoreCase("fade out")) {
      if (speed.equalsIgnoreCase("speed_normal")) {
        exitResId = R.anim.fade_out;
      }
      else if (speed.equalsIgnoreCase("speed_fast")) {
        exitResId = R.anim.fade_out_fast;
      }
      else if (speed.equalsIgnoreCase("speed_slow")) {
        exitResId = R.anim.fade_out_slow;
      }
      else {
        exitResId = R.anim.zoom_out;
      }
    }
    else if (animation.equalsIgnoreCase("rotate_clockwise")) {
      if (speed.equalsIgnoreCase("speed_normal")) {
        exitResId = R.anim.rotate_clockwise;
      }
      else if (speed.equalsIgnoreCase("speed_fast")) {
        exitResId = R.anim.rotate_clockwise_fast;
      }
      else if (speed.equalsIgnoreCase("speed_slow")) {
        exitResId = R.anim.rotate_clockwise_slow;
      }
      else {
        exitResId = R.anim.zoom_out;
      }
    }
    else if (animation.equalsIgnoreCase("rotate_anticlockwise")) {
      if (speed.equalsIgnoreCase("speed_normal")) {
        exitResId = R.anim.rotate_anticlockwise;
      }
      else if (speed.equalsIgnoreCase("speed_fast")) {
        exitResId = R.anim.rotate_anticlockwise_fast;
      }
      else if (speed.equalsIgnoreCase("speed_slow")) {
        exitResId = R.anim.rotate_anticlockwise_slow;
      }
      else {
        exitResId = R.anim.zoom_out;
      }
    }
    else if (animation.equalsIgnoreCase("rotate_center")) {
      if (speed.equalsIgnoreCase("speed_normal")) {
        exitResId = R.anim.rotate_center;
      }
      else if (speed.equalsIgnoreCase("speed_fast")) {
        exitResId = R.anim.rotate_center_fast;
      }
      else if (speed.equalsIgnoreCase("speed_slow")) {
        exitResId = R.anim.rotate_center_slow;
      }
      else {
        exitResId = R.anim.zoom_out;
      }
    }
    else if (animation.equalsIgnoreCase("random")) {
      //Pick a random animation of the requested speed
      ArrayList<Integer> exitResList = new ArrayList<>();
      // Each speed adds the same six animations in the same order, so an index picks the same kind
      // of animation at any speed.
      if (speed.equalsIgnoreCase("speed_normal")) {
        exitResList.add(R.anim.fade_out);
        exitResList.add(R.anim.zoom_out);
        exitResList.add(R.anim.tv_out);
        exitResList.add(R.anim.rotate_clockwise);
        exitResList.add(R.anim.rotate_anticlockwise);
        exitResList.add(R.anim.rotate_center);
      }
      else if (speed.equalsIgnoreCase("speed_fast")) {
        exitResList.add(R.anim.fade_out_fast);
        exitResList.add(R.anim.zoom_out_fast);
        exitResList.add(R.anim.tv_out_fast);
        exitResList.add(R.anim.rotate_clockwise_fast);
        exitResList.add(R.anim.rotate_anticlockwise_fast);
        exitResList.add(R.anim.rotate_center_fast);
      }
      else if (speed.equalsIgnoreCase("speed_slow")) {
        exitResList.add(R.anim.fade_out_slow);
        exitResList.add(R.anim.zoom_out_slow);
        exitResList.add(R.anim.tv_out_slow);
        exitResList.add(R.anim.rotate_clockwise_slow);
        exitResList.add(R.anim.rotate_anticlockwise_slow);
        exitResList.add(R.anim.rotate_center_slow);
      }
      // If the speed is unrecognised, the list stays empty and exitResId keeps zoom_out. Otherwise
      // nextInt(6) picks an index from 0 to 5 with equal chance. For example, 2 selects tv_out at
      // the requested speed.
      if (!exitResList.isEmpty()) {
        Random r = new Random();
        int randomPosition = r.nextInt(exitResList.size());
        exitResId = exitResList.get(randomPosition);
      }
    }
    
    // Called in onCreate, this sets the transition that brings this activity in. translucent_in
    // animates this activity, and exitResId animates the screen it covers.
    overridePendingTransition(R.anim.translucent_in, exitResId);
  }
  
  @Override
  public final void onResume() {
    super.onResume();
    
    Handler handler = new Handler();
    // The Handler is created on the thread running onResume, so the runnable runs there 450 ms
    // later. A new one is posted every time the activity resumes.
    handler.postDelayed(new DelayedShowRunnable(12, this), 450L);
  }
}
