/*
 * Same clock screen as the first fragment, but with the sixth face's drawables and its own pivot
 * fractions. onCreateView inflates the layout and sets the hands, center point and background of
 * the AnalogClockView. onStart starts a Timer that runs the view's TimerTask at each whole minute;
 * onStop and onDestroyView cancel it. There is no refresh method, so the hands move only on minute
 * ticks.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.widget.AnalogClockView;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Reflection;

public final class AnalogClockFragmentTwo extends Fragment {

    public AnalogClockView clockView;

    public View rootView;

    private Timer timer;

    public AnalogClockFragmentTwo() {
        // The computed simple name is discarded.
        Reflection.getOrCreateKotlinClass(AnalogClockFragmentTwo.class).getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clock_view5, container, false);
        clockView = rootView != null ? (AnalogClockView) rootView.findViewById(R.id.clockView) : null;
        if (clockView != null) {
            // These pivots belong with the clock_6 hand drawables; changing either drawable means
            // retuning its pair.
            clockView.minuteHandPivotX = 0.1831F;
            clockView.minuteHandPivotY = 0.500F;
            clockView.setMinuteHand(R.drawable.clock_6_minute_hand);
        }
        if (clockView != null) {
            clockView.hourHandPivotX = 0.250F;
            clockView.hourHandPivotY = 0.500F;
            clockView.setHourHand(R.drawable.clock_6_hour_hand);
        }
        if (clockView != null) {
            clockView.setCenterPoint(R.drawable.clock_6_center_point);
        }
        if (clockView != null) {
            clockView.setBackgroundFace(R.drawable.clock_6_background);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the task is cancelled here; the Timer itself is cancelled in onStop.
        if (clockView != null) {
            TimerTask timerTask = clockView.getTimerTask();
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // First run at the start of the next whole minute
        date.setTime(date.getTime() / 60000L * 60000L + 60000L);
        timer = new Timer();
        // The view's task is run every 60000 ms from that start, keeping each tick on a minute
        // boundary.
        timer.schedule(clockView != null ? clockView.getTimerTask() : null, date, 60000L); //start timer
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets onStop run twice without cancelling a stale Timer.
            timer = null;
        }
        if (clockView != null) {
            TimerTask timerTask = clockView.getTimerTask();
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
    }

}
