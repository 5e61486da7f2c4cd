/*
 * Shows a ClockView picked by a numeric type and ticks it many times a second. newInstance stores
 * the type in the arguments, onCreate reads it back, and onCreateView inflates the matching layout
 * and sets seconds visibility. onStart schedules the view's timerTask on a new Timer, and onStop
 * cancels the task and the timer.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.iigo.library.ClockView
import com.welsaro.floatingbutton.R
import com.welsaro.screenlock.ClockViewChooserActivity
import java.util.Calendar
import java.util.Date
import java.util.Timer

class ClockFragment : Fragment() {

    companion object ClockFragmentFactory{

        /**
         * Keeps the type in the arguments Bundle, which the fragment gets back when it is
         * recreated.
         */
        fun newInstance(type: Long): ClockFragment {
            val fragment = ClockFragment()
            val args = Bundle()
            args.putLong("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    init {
        // evaluates the class name; the result is not used
        ClockFragment::class.simpleName
    }

    private var rootView: View? = null

    private var type: Long? = null
    
    private var clockView: ClockView? = null

    private var clockTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key reads as 0, which matches neither layout below.
            type = it.getLong("type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only types 1 and 2 inflate a layout; any other value, null included, leaves rootView
        // null, so clockView stays null and null is returned.
        if (type == 1L) {
            rootView = inflater.inflate(R.layout.fragment_clock_view2, container, false)
        } else if(type == 2L){
            rootView = inflater.inflate(R.layout.fragment_clock_view3, container, false)
        }
        
        // Seconds show whenever the host is not a ClockViewChooserActivity; under that activity
        // only when clockType is 1.
        val showSecond = if (activity is ClockViewChooserActivity) {
            val clockType = (activity as ClockViewChooserActivity).clockType
            clockType == 1
        } else {
            true
        }

        clockView = rootView?.findViewById(R.id.clockView)
        clockView?.setSecondVisibility(showSecond)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clockView?.timerTask?.cancel()
    }

    override fun onStart() {
        super.onStart()
        val time: Date = Calendar.getInstance().time
        // Rounds up to the next whole second: 1234567 ms becomes 1234000 + 1000 = 1235000.
        val millis = (time.time / 1000) * 1000 + 1000
        time.time = millis 
        val timer = Timer()
        clockTimer = timer
        // Repeats every 60 ms, about 16 runs a second.
        timer.schedule(clockView?.timerTask, time, 60)
    }

    override fun onStop() {
        super.onStop()
        clockView?.timerTask?.cancel()
        clockTimer?.cancel()
        clockTimer = null
    }
}
