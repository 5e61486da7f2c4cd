/*
 * Shows the current hour, minute and AM/PM marker in three text views and refreshes them through a
 * main-thread Handler. onStart calls updateTime, which writes the texts and posts tickRunnable
 * after delayMillis. onStop and onDestroyView remove any pending post of that runnable, so the
 * handler, runnable and rootView are shared across these callbacks.
 */
package app.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.i_2
import androidx.fragment.app.Fragment
import com.welsaro.floatingbutton.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 */
class ClockOneFragment : Fragment() {

    init {
        // evaluates the class name; the result is not used
        ClockOneFragment::class.simpleName
    }

    private var rootView: View? = null

    private val tickRunnable: Runnable = i_2(17, this)
    private val delayMillis: Long = 5
    /**
     * Bound to the main looper, so posted work runs on the UI thread, where the text views may be
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View? = inflater.inflate(R.layout.fragment_clock_view1, container, false)
        rootView = v
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(tickRunnable)
    }

    /**
     * Needs rootView from onCreateView: each cast below fails when the lookup yields null.
     */
    fun updateTime() {
        // In 24-hour mode the hour uses HH and the marker is hidden; otherwise hh plus the a
        // marker. At 13:05, 24-hour shows 13 and 05; 12-hour shows 01, 05 and the locale's PM
        // text.
        val is24Hour = DateFormat.is24HourFormat(context)
        val date = Calendar.getInstance().time
        if (is24Hour) {
            (rootView?.findViewById<View>(R.id.hour) as TextView).text = SimpleDateFormat("HH", Locale.getDefault()).format(date)
            (rootView?.findViewById<View>(R.id.pm_am) as TextView).visibility = View.GONE
        } else {
            (rootView?.findViewById<View>(R.id.hour) as TextView).text = SimpleDateFormat("hh", Locale.getDefault()).format(date)
            (rootView?.findViewById<View>(R.id.pm_am) as TextView).visibility = View.VISIBLE
            (rootView?.findViewById<View>(R.id.pm_am) as TextView).text = SimpleDateFormat("a", Locale.getDefault()).format(date)
        }
        (rootView?.findViewById<View>(R.id.minute) as TextView).text = SimpleDateFormat("mm", Locale.getDefault()).format(date)
        // Each call queues tickRunnable again 5 ms later.
        handler.postDelayed(tickRunnable, delayMillis)
    }

    override fun onStart() {
        super.onStart()
        updateTime()
    }

    override fun onStop() {
        super.onStop()
        // Drops the pending post so no update runs while stopped.
        handler.removeCallbacks(tickRunnable)
    }

}
