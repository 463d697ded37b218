package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.handlers.ViewClickListener

/**
 * "Help us" screen: a store link above the nav_help_us pages (First5Fragment, Second4Fragment).
 */
class HelpUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_us)
        findViewById<Button>(R.id.buttonStore).setOnClickListener(ViewClickListener(this, 6))
    }
}
