/*
 * Runs the status tab's refresh against the local server from startServer. A tap shows the
 * connecting text at once, progress texts follow, and the tab ends on the updated text with the
 * new size and date. The test then checks the downloaded file in zzdata. A tap during a running
 * update must only show the already-updating text. With the server stopped, the failure text must
 * appear and the button must stay usable for another try. UpdateState.isUpdating is set by hand,
 * so it is cleared after the test.
 */
package callfilter.app.ui.status

import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.TextView
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.services.DATE
import callfilter.app.services.startServer
import callfilter.app.services.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import updates.UpdateState
import java.io.DataInputStream
import java.io.File

/** The manual database update from the status tab's refresh button. */
@RunWith(RobolectricTestRunner::class)
class StatusFragmentTest {

    @After
    fun reset() {
        UpdateState.isUpdating = false
    }

    @Test
    fun refreshDownloadsDatabaseAndShowsIt() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity is passed as context, so the URL goes into the same shared preferences the
        // update reads.
        val server = startServer(a)
        // Idling once finishes work posted while the activity started, before the button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle()
        val button = a.findViewById<Button>(R.id.buttonRefresh)
        val status = a.findViewById<TextView>(R.id.textUpdateStatus)
        val seen = mutableListOf<String>()
        // Every intermediate text is recorded, because waitFor only sees the latest one and would
        // miss the progress line.
        status.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, p: Int, c: Int, n: Int) {}
            override fun onTextChanged(s: CharSequence?, p: Int, b: Int, n: Int) { seen += "$s" }
            override fun afterTextChanged(s: Editable?) {}
        })
        button.performClick()
        assertEquals(a.getString(R.string.sStatusConecting), "${status.text}")
        waitFor { "${status.text}" == a.getString(R.string.sStatusUpdated) }
        // The download is below one kB, so progress reads 0 of 0 kB when it reaches 100 %.
        assertTrue("Loading 100 % (0 of 0 kB)" in seen)
        assertTrue(button.isEnabled)
        assertEquals("Numbers in database: 1", "${a.findViewById<TextView>(R.id.dbSize).text}")
        // The label is removed before the date is matched against DATE.
        assertTrue(DATE.matches("${a.findViewById<TextView>(R.id.lastUpdate).text}".removePrefix("Last update: ")))
        // The record ScreeningService looks +420123456789 up by: file db420.zdata, v1, key 123456789, type 12.
        DataInputStream(File(a.filesDir, "zzdata/db420.zdata").inputStream()).use {
            // Reads the header (magic, count, version) and then the single record's key and type
            // byte.
            assertEquals(listOf("ZI", 1L, 1, 123456789L, 12),
                listOf(String(it.readNBytes(2)), it.readLong(), it.read(), it.readLong(), it.read()))
        }

        // With an update marked as running, a tap only shows the already-updating text and the
        // button stays enabled.
        UpdateState.isUpdating = true
        button.performClick()
        assertEquals(a.getString(R.string.sStatusAlreadyUpdating), "${status.text}")
        assertTrue(button.isEnabled)
        UpdateState.isUpdating = false

        // Server down: the failure is shown, the button works again and a later tap starts a new update.
        server.stop(0)
        val failed = a.getString(R.string.sStatusCouldNotConnect)
        // With the server stopped, the connection fails and the could-not-connect text appears.
        button.performClick()
        waitFor { "${status.text}" == failed }
        assertTrue(button.isEnabled)
        // A further tap starts over from the connecting text, so the failed update left nothing
        // marked as running.
        button.performClick()
        assertEquals(a.getString(R.string.sStatusConecting), "${status.text}")
        waitFor { "${status.text}" == failed }
    }
}
