package callfilter.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.handlers.ViewClickListener

/**
 * Second "help us" page; its button goes back to First5Fragment.
 */
class Second4Fragment : Fragment(R.layout.fragment_second4) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.buttonBack).setOnClickListener(ViewClickListener(this, 7))
    }
}
