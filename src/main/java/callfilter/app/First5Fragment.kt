package callfilter.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.handlers.ViewClickListener

/**
 * First "help us" page; its button goes to Second4Fragment.
 */
class First5Fragment : Fragment(R.layout.fragment_first5) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.buttonNext).setOnClickListener(ViewClickListener(this, 3))
    }
}
