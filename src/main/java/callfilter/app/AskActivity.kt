package callfilter.app

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import storage.BlackListEntry
import storage.Database

/**
 * Opened by the ask notification's "more" action: shows the "phone" extra and adds it to the black
 * (type 1) or white (type 2) list.
 */
class AskActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask)
        val phone = intent.getStringExtra("phone") ?: ""
        findViewById<TextView>(R.id.textPhone).text = phone
        findViewById<Button>(R.id.buttonBlack).setOnClickListener { addToList(phone, 1) }
        findViewById<Button>(R.id.buttonWhite).setOnClickListener { addToList(phone, 2) }
    }

    private fun addToList(phone: String, type: Int) {
        Database(this).addEntry(BlackListEntry(phone, type, ""), this)
        Toast.makeText(applicationContext, getString(R.string.sBwSavedToast), Toast.LENGTH_SHORT).show()
        finish()
    }
}
