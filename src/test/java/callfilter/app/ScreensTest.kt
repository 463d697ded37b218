/*
 * Drives the secondary screens through the shared Ui helpers. BillingStandIn.paid is switched to
 * decide whether purchases and order checks succeed. Results are read from the Settings
 * preferences, the list databases and the views. Each test starts its screen, acts on it by
 * clicks, long presses or pull-downs, then checks both stored values and what is shown.
 */
package callfilter.app

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import billing.BillingStandIn
import callfilter.app.ui.CacheManagement
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import storage.BlackListEntry
import storage.CacheDatabase
import storage.Database
import utils.BillingHelper

/** The screens opened from the tabs and the menu. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val prefs get() = Ui.settings()

    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Counts adapter items; !! fails the test when the list has no adapter.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.viewBW).adapter!!.itemCount

    @After
    fun reset() {
        // Both are global, so each test starts unpaid and without a helper.
        BillingStandIn.paid = false
        BillingHelper.instance = null
    }

    @Test
    fun subscription() {
        val a = Ui.start(DbUpdateSetActivity::class.java)
        val views = listOf(R.id.textView25, R.id.button43, R.id.textView28, R.id.button44)
        // With paid false the purchase fails: the toast shows, nothing is stored and all four
        // sponsor views stay visible.
        Ui.click(a, R.id.button43)
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast())
        assertTrue(!prefs.getBoolean("isSubscribed", false) && views.all { shown(a, it) })
        BillingStandIn.paid = true
        Ui.click(a, R.id.button43)
        assertTrue(prefs.getBoolean("isSubscribed", false) && views.none { shown(a, it) })
        // Lapsed: a long press finds it out.
        BillingStandIn.paid = false
        // The long press rechecks the purchase; unpaid, it clears isSubscribed and shows the views
        // again.
        a.findViewById<View>(R.id.textView27).performLongClick()
        assertTrue(!prefs.getBoolean("isSubscribed", true) && views.all { shown(a, it) })
        prefs.edit().putBoolean("isSubscribed", true).apply()
        // The pull-down rereads isSubscribed, so the views hide without a new purchase.
        Ui.swipe(a.findViewById(R.id.swipeContainer))
        assertTrue(views.none { shown(a, it) })
    }

    @Test
    fun coinOrder() {
        prefs.edit().putString("coinOrder", "C-1").apply()
        val a = Ui.start(CoinActivity::class.java)
        val order = a.findViewById<EditText>(R.id.editTextTextPersonName)
        assertEquals("C-1", order.text.toString())
        // A stored order alone counts as not verified until it is checked.
        assertEquals("Order not verified", Ui.text(a, R.id.textView33))
        order.setText("C-2")
        BillingStandIn.paid = true
        // The click saves the field's C-2 in place of the stored C-1 and verifies it, since paid
        // is true.
        Ui.click(a, R.id.button45)
        assertEquals("C-2", prefs.getString("coinOrder", ""))
        assertEquals("Order saved and verified", Ui.text(a, R.id.textView33))
        Ui.click(a, R.id.textView34)
        // The mail intent is wrapped in a chooser, so its data is read from EXTRA_INTENT.
        assertEquals("mailto:info@support.example", Ui.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        prefs.edit().putBoolean("isSubscribed", false).apply()
        Ui.swipe(a.findViewById(R.id.swipeContainer))
        assertEquals("Order not verified", Ui.text(a, R.id.textView33))
        Ui.click(a, R.id.button46)
        assertTrue(a.isFinishing)
    }

    @Test
    fun pauseProtection() {
        for ((id, hours) in listOf(R.id.button27 to 1, R.id.button28 to 3, R.id.button30 to 12, R.id.button31 to 24)) {
            val now = System.currentTimeMillis()
            Ui.click(Ui.start(DisableSecurityActivity::class.java), id)
            // disable is expected at now plus the pause, for 3 h that is 10800000 ms, within a
            // minute to allow for the time the click takes.
            assertEquals(hours * 3600000.0, (prefs.getLong("disable", 0) - now).toDouble(), 60000.0)
            // opened takes the started intent off the queue, so each round checks its own.
            Ui.opened(MainActivity::class.java)
        }
        val a = Ui.start(DisableSecurityActivity::class.java)
        Ui.click(a, R.id.button29)
        assertTrue(a.isFinishing)
    }

    @Test
    fun blackAndWhiteLists() {
        val db = Database(Ui.app)
        db.addEntry(BlackListEntry("+12025550101", 1, "spam"), Ui.app)
        val black = Ui.start(BlackList::class.java, Intent().putExtra("type", 1))
        assertTrue(rows(black) == 1 && !shown(black, R.id.textEmptyBList))
        val white = Ui.start(BlackList::class.java, Intent().putExtra("type", 2))
        assertEquals("White list", white.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(shown(white, R.id.textEmptyBList))
        Ui.click(white, R.id.fab)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("2025550102")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets the list reload posted by the dialog's click run.
        Ui.idle()
        assertEquals("+12025550102", db.loadList(2).single().number)
        assertTrue(rows(white) == 1 && shown(white, R.id.viewBW) && !shown(white, R.id.textEmptyBList))
        db.addEntry(BlackListEntry("+12025550103", 1, ""), Ui.app)
        // The black screen shows the second entry only after the pull-down reloads it.
        Ui.swipe(black.findViewById(R.id.swipeContainer))
        assertEquals(2, rows(black))
    }

    @Test
    fun unsafeSettingsAndCache() {
        prefs.edit().putBoolean("muteCalls", true).apply()
        val a = Ui.start(UnsafeSettings::class.java)
        for (key in listOf("blockHiddenSet", "expectContacts", "hideContacts", "muteCalls", "passiveMode",
                "hybridMode", "notAsk", "compactMode")) {
            // Only muteCalls was stored as on, so it alone starts checked; each click flips both
            // the switch and its preference.
            val on = key == "muteCalls"
            // The switch is found by an id named like its preference key.
            val s = a.findViewById<SwitchMaterial>(a.resources.getIdentifier(key, "id", a.packageName))
            assertEquals(on, s.isChecked)
            s.performClick()
            assertEquals(!on, prefs.getBoolean(key, on))
        }
        CacheDatabase(Ui.app).use { db ->
            listOf("1", "2").forEach { db.writableDatabase.insert("CallsCache", null, ContentValues().apply { put("phone", it) }) }
        }
        Ui.click(a, R.id.buttonCacheManagement)
        val c = Ui.start(CacheManagement::class.java, Ui.started())
        assertEquals("Numbers in cache: 2", Ui.text(c, R.id.textCacheCount))
        Ui.click(c, R.id.buttonClearCache)
        assertEquals("Numbers in cache: 0", Ui.text(c, R.id.textCacheCount))
    }

    @Test
    fun helpScreens() {
        val p = Ui.start(HelpPrivacy::class.java)
        Ui.click(p, R.id.buttonNext)
        assertTrue(p.isFinishing)
        val ten = Ui.start(HelpDefaultApp10::class.java, Ui.started())
        assertTrue(ten.supportFragmentManager.findFragmentById(R.id.helpFragment) is First2Fragment)
        Ui.click(Ui.start(HelpDefaultApp79::class.java), R.id.buttonPrivacy)
        assertEquals("https://callfilter.example/privacy", Ui.started().dataString)
        val us = Ui.start(HelpUsActivity::class.java)
        Ui.click(us, R.id.buttonStore)
        assertEquals("market://search?q=pub:SamplePublisher", Ui.started().dataString)
        Ui.click(us, R.id.buttonNext)
        Ui.click(us, R.id.buttonBack)
        // After Next then Back, Next shows again and no view with the Back id remains in the
        // layout.
        assertTrue(shown(us, R.id.buttonNext) && us.findViewById<View>(R.id.buttonBack) == null)
    }
}
