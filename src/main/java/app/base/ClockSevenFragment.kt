/*
 * Shows a DigitalClockView in theme 0, ticking once a minute. onCreateView inflates the
 * digital-clock layout, selects one of its two clock views from AM/PM and orientation, and applies
 * theme and AM/PM visibility. onStart hands the view's timerTask to a new Timer, and onStop
 * cancels task and timer; clockView and timer hold the state these callbacks share.
 */
package app.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welsaro.floatingbutton.R
import com.welsaro.screenlock.ClockViewChooserActivity
import com.welsaro.screenlock.widget.DigitalClockView
import java.util.Calendar
import java.util.Date
import java.util.Timer

/**
 * A simple [Fragment] subclass.
 */
class ClockSevenFragment : Fragment() {

    init {
        // evaluates the class name; the result is not used
        ClockSevenFragment::class.simpleName
    }

    private var rootView: View? = null
    private var clockView: DigitalClockView? = null
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Defaults to true outside ClockViewChooserActivity; inside it, only clockType 1 gives
        // true.
        val showAmPm = if (activity is ClockViewChooserActivity) {
            val clockType = (activity as ClockViewChooserActivity).clockType
            clockType == 1
        } else {
            true
        }
        rootView = inflater.inflate(R.layout.fragment_digitalclock, container, false)

        // Portrait with AM/PM takes clockView_l; all other combinations take clockView.
        clockView = if (showAmPm && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView?.findViewById(R.id.clockView_l)
        } else {
            rootView?.findViewById(R.id.clockView)
        }
        clockView?.visibility = View.VISIBLE
        clockView?.setTheme(0)
        clockView?.setAmPmVisibility(showAmPm)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clockView?.timerTask?.cancel()
    }

    override fun onStart() {
        super.onStart()
        val time: Date = Calendar.getInstance().time
        // First run at the next full minute: 61000 ms floors to 60000, then plus 60000 gives
        // 120000.
        val millis = (time.time / 60000) * 60000 + 60000
        time.time = millis
        val timer = Timer()
        this.timer = timer
        timer.schedule(clockView?.timerTask, time, 60000)
    }

    override fun onStop() {
        super.onStop()
        clockView?.timerTask?.cancel()
        timer?.cancel()
        timer = null
    }
}
