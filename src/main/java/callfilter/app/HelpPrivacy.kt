package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.handlers.ViewClickListener

/**
 * Privacy help; "next" opens the default-app help for this Android version.
 */
class HelpPrivacy : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_privacy)
        findViewById<Button>(R.id.buttonNext).setOnClickListener(ViewClickListener(this, 5))
    }
}
