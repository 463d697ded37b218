/*
 * Screen for an order number and its verification status. On creation it sets up the toolbar with
 * an up arrow and fills the order field and status text from the "Settings" preferences. It then
 * attaches the refresh, help and navigation listeners.
 */
package callfilter.app

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.handlers.ClickNavListener
import app.handlers.ReviewCategoryClickListener
import app.handlers.ViewClickListener
import listeners.RefreshListener

class CoinActivity : AppCompatActivity() {

    companion object {
        const val NO_VALUE : Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        delegate.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        delegate.supportActionBar?.setDisplayShowHomeEnabled(true)

        loadCoinOrder()
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener(RefreshListener(this, 1))
        findViewById<Button>(R.id.button45).setOnClickListener(ReviewCategoryClickListener(this, 1))
        findViewById<TextView>(R.id.textView34).setOnClickListener(ViewClickListener(this, 0))
        findViewById<Button>(R.id.button46).setOnClickListener(ClickNavListener(this, 2))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The up arrow finishes the activity; super still sees every item.
        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the saved order number and the isSubscribed flag. With no number saved, neither view
     * is touched and both keep their layout contents. When a number exists, it is put back into
     * the edit field. The status text then reads as entered-and-saved only if isSubscribed is
     * true, otherwise as not verified.
     */
    fun loadCoinOrder(){
        val prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val myOrderNr = prefs?.getString("coinOrder", "") ?: ""
        val rememberer= prefs?.getBoolean("isSubscribed", false) ?: false

        if (myOrderNr != "") {
            findViewById<EditText>(R.id.editTextTextPersonName).setText(myOrderNr)
            if (rememberer) findViewById<TextView>(R.id.textView33).text = getString(R.string.coin_id_enteres_and_saved ) else findViewById<TextView>(R.id.textView33).text = getString(R.string.coin_not_verified )
        }
    }
}
