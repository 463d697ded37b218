package callfilter.app

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.handlers.ViewClickListener

/**
 * Default-app help below API 29, with a link to the privacy policy.
 */
class HelpDefaultApp79 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_default_app79)
        findViewById<Button>(R.id.buttonPrivacy).setOnClickListener(ViewClickListener(this, 4))
    }
}
