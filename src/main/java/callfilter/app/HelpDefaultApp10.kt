package callfilter.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Default-app help from API 29 on; the layout hosts First2Fragment.
 */
class HelpDefaultApp10 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_default_app10)
    }
}
