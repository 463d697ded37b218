/*
 * Screen whose buttons are wired to option, navigation and help listeners. disableSecurityFor
 * turns a duration into an end time saved as "disable" in the "Settings" preferences, then opens
 * MainActivity.
 */
package callfilter.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import java.util.Date
import handlers.DisableOptionClickListener
import app.handlers.ReviewQuestionClickListener
import app.handlers.ClickNavListener
import app.handlers.ViewClickListener

class DisableSecurityActivity : AppCompatActivity() {

    companion object {
        const val NO_VALUE: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disable_security)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        delegate.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        delegate.supportActionBar?.setDisplayShowHomeEnabled(true)

        //load Viewevent handlers
        findViewById<Button>(R.id.button27).setOnClickListener(DisableOptionClickListener(this, 0))
        findViewById<Button>(R.id.button28).setOnClickListener(ViewClickListener(this, 2))
        findViewById<Button>(R.id.button29).setOnClickListener(ClickNavListener(this, 3))
        findViewById<Button>(R.id.button30).setOnClickListener(ReviewQuestionClickListener(this, 2))
        findViewById<Button>(R.id.button31).setOnClickListener(DisableOptionClickListener(this, 1))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Up arrow finishes the activity; super still runs for every item.
        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * duration is in milliseconds because it is added to the current epoch time: 3,600,000 at time
     * T stores T + 3,600,000, an absolute end time rather than a length. apply queues the write
     * without waiting before the toast and the start of MainActivity. This activity does not
     * finish itself.
     */
    fun disableSecurityFor(duration: Long) {
        // Date(...).time yields the same value as System.currentTimeMillis().
        val disableUntil = duration + Date(System.currentTimeMillis()).time
        // write in prefs
        val prefs = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val editor = prefs?.edit()
        editor?.putLong("disable", disableUntil)
        editor?.apply()
        // make a toast
        Toast.makeText(applicationContext, getString(R.string.sDisableSecurityToast), Toast.LENGTH_SHORT).show()
        // start MainActivity
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
    }
}
