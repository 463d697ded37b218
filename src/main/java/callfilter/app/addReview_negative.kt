package callfilter.app

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.handlers.ViewClickListener
import storage.BlackListEntry
import storage.Database

/**
 * Opened by the ask notification's "block" action with the "phone" extra.
 */
class addReview_negative : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_review_negative)
        findViewById<TextView>(R.id.textPhone).text = intent.getStringExtra("phone")
        findViewById<Button>(R.id.buttonReview).setOnClickListener(ViewClickListener(this, 9))
    }

    /**
     * Stores the number in the black list with the label of category 1..8 (R.string.sCat_<n>) as
     * its comment, then closes.
     */
    fun startFinalReview(category: Int) {
        val labels = intArrayOf(R.string.sCat_1, R.string.sCat_2, R.string.sCat_3, R.string.sCat_4,
            R.string.sCat_5, R.string.sCat_6, R.string.sCat_7, R.string.sCat_8)
        val phone = intent.getStringExtra("phone") ?: ""
        Database(this).addEntry(BlackListEntry(phone, 1, getString(labels[category - 1])), this)
        finish()
    }
}
