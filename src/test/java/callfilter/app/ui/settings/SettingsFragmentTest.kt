/*
 * Drives the settings tab. The notify switch writes "notifyIfBlocking" directly. The
 * ignore-contacts and show-contacts switches first request READ_CONTACTS with codes 61 and 62, and
 * store their key only on a granted result. The buttons test checks what each button opens or
 * changes: list screens with their type extra, cache clearing, system settings pages, a version
 * toast and the pause button. That button's label and action depend on the "disable" end time.
 */
package callfilter.app.ui.settings

import android.Manifest.permission.READ_CONTACTS
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.view.View
import callfilter.app.BlackList
import callfilter.app.DisableSecurityActivity
import callfilter.app.R
import callfilter.app.Ui
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.CacheDatabase

/** The settings tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * Read through a getter on each use rather than once when the test is built.
     */
    private val prefs get() = Ui.settings()

    @Test
    fun switchesAskForContactsPermission() {
        val a = Ui.main(R.id.navigation_settings)
        val notify = a.findViewById<SwitchMaterial>(R.id.switchNotifyIfBlock)
        // notifyIfBlocking defaults to on, so one click turns it off.
        assertTrue(notify.isChecked)
        notify.performClick()
        assertFalse(prefs.getBoolean("notifyIfBlocking", true))
        for ((id, code, key) in listOf(Triple(R.id.switchIgnoreContacts, 61, "ignoreContacts"),
                Triple(R.id.switchShowContacts, 62, "showContacts"))) {
            Ui.click(a, id)
            // The switch requests the permission instead of storing; the request code tells which
            // switch asked.
            assertEquals(code, shadowOf(a).lastRequestedPermission.requestCode)
            a.onRequestPermissionsResult(code, arrayOf(READ_CONTACTS), intArrayOf(PERMISSION_DENIED))
            // A denied result leaves the key absent, not false.
            assertFalse(prefs.contains(key))
            a.onRequestPermissionsResult(code, arrayOf(READ_CONTACTS), intArrayOf(PERMISSION_GRANTED))
            assertTrue(prefs.getBoolean(key, false))
        }
        // Off is stored at once; so is on, with the permission held.
        shadowOf(Ui.app).grantPermissions(READ_CONTACTS)
        Ui.click(a, R.id.switchShowContacts)
        assertFalse(prefs.getBoolean("showContacts", true))
        Ui.click(a, R.id.switchShowContacts)
        assertTrue(prefs.getBoolean("showContacts", false))
    }

    @Test
    fun buttons() {
        // One cache row, so clearing can be seen going to zero.
        CacheDatabase(Ui.app).use { it.writableDatabase.insert("CallsCache", null, ContentValues().apply { put("phone", "1") }) }
        // A pause ending an hour from now makes button26 act as the resume button.
        prefs.edit().putLong("disable", System.currentTimeMillis() + 3600000).apply()
        val a = Ui.main(R.id.navigation_settings)
        // Both buttons open the BlackList activity, with type 1 for the black list and 2 for the
        // white list.
        for ((id, type) in listOf(R.id.blackListButton to 1, R.id.whiteListButton to 2)) {
            Ui.click(a, id)
            assertEquals(type, Ui.opened(BlackList::class.java).getIntExtra("type", 0))
        }
        Ui.click(a, R.id.buttonCache)
        assertEquals(0, CacheDatabase(Ui.app).use { it.count() })
        assertEquals("Numbers cache cleared", ShadowToast.getTextOfLatestToast())
        Ui.click(a, R.id.button38)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Ui.started().action)
        Ui.click(a, R.id.button55)
        val details = Ui.started()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The details page is the one for this app's package.
        assertEquals("package:callfilter.app", details.dataString)
        // A long press on textView14 shows the API level text as a toast.
        a.findViewById<View>(R.id.textView14).performLongClick()
        assertEquals("API.35", ShadowToast.getTextOfLatestToast())
        // button26 ends the pause, else opens the pause screen.
        assertEquals("Turn protection back on", Ui.text(a, R.id.button26))
        Ui.click(a, R.id.button26)
        // Ending the pause removes the key rather than storing a past time.
        assertFalse(prefs.contains("disable"))
        assertEquals("Pause protection", Ui.text(a, R.id.button26))
        Ui.click(a, R.id.button26)
        Ui.opened(DisableSecurityActivity::class.java)
    }
}
