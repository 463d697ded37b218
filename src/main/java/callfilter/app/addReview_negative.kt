package callfilter.app

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.handlers.ViewClickListener
import recent.HistoryAdapter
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
     * Stores the number in the black list with the label of category 1..8
     * (HistoryAdapter.categoryLabels) as its comment, then closes.
     */
    fun startFinalReview(category: Int) {
        val phone = intent.getStringExtra("phone") ?: ""
        Database(this).addEntry(BlackListEntry(phone, 1, getString(HistoryAdapter.categoryLabels[category - 1])), this)
        finish()
    }
}
