/*
 * Tests ScreeningService.onScreenCall against each source it decides from: number files under
 * filesDir/zzdata, black and white list entries, the numbers cache, the hidden-number setting, the
 * pause time and contacts. Each screened call builds a Call.Details by reflection, runs a fresh
 * service and reads back its last response. The tests then check the CallDatabase log, posted
 * notifications, "blockCounter" in the Main preferences and the pending report job 1766. blocked
 * needs disallow and reject without silence, and allowed needs neither disallow nor reject.
 */
package callfilter.app.services

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService.CallResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.BlackListEntry
import storage.CacheDatabase
import storage.CallDatabase
import storage.CallInfo
import storage.Database
import java.io.DataOutputStream
import java.io.File

/** Screening of incoming calls by ScreeningService.onScreenCall. */
@RunWith(RobolectricTestRunner::class)
class ScreeningServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    private val nm = app.getSystemService(NotificationManager::class.java)

    /** Screens a call from [number] (null: hidden) and returns the service's last response. */
    private fun call(number: String?, dir: Int = Call.Details.DIRECTION_INCOMING): CallResponse? {
        // Call.Details has no public constructor, so the one taking 21 parameters is found and
        // made accessible; single fails if there is not exactly one.
        val c = Call.Details::class.java.declaredConstructors.single { it.parameterCount == 21 }
        c.isAccessible = true
        // A null number leaves the handle null, which the service logs as "Hidden number"; the
        // direction is the 19th argument.
        val d = c.newInstance(Call.STATE_RINGING, "id", number?.let { Uri.fromParts("tel", it, null) }, 1, null, 1,
            null, 0, 0, null, 0L, null, 0, null, null, null, 0L, null, dir, 0, null) as Call.Details
        val s = Robolectric.buildService(ScreeningService::class.java).create().get()
        s.onScreenCall(d)
        // orElse(null) yields null if the service never responded, so blocked and allowed then
        // fail through their !!.
        return shadowOf(s).lastRespondToCallInput.orElse(null)?.callResponse
    }

    /** The call log, newest first, as "number type code duplicity". */
    private fun log() = CallDatabase(app).getRecentCalls(1).map { "${it.number} ${it.type} ${it.code} ${it.duplicity}" }

    private fun texts() = shadowOf(nm).allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) }

    /** Writes filesDir/zzdata/db[prefix].zdata; a v2 record's Int holds type * 256 + value. */
    private fun zdata(prefix: String, v: Int, vararg rec: Pair<Long, Int>) {
        val f = File(app.filesDir, "zzdata/db$prefix.zdata")
        f.parentFile!!.mkdirs()
        // Layout: the two bytes "ZI", the record count as a Long and the version byte, then for
        // each record the number as a Long and its type. A v1 type is one byte; a v2 type is two
        // bytes, high then low.
        DataOutputStream(f.outputStream()).use { o ->
            o.writeBytes("ZI"); o.writeLong(rec.size.toLong()); o.writeByte(v)
            // For v2, t shr 8 writes the type and writeByte(t) keeps the low 8 bits, the value.
            // For example, 7 * 256 + 123 writes 7 and then 123.
            for ((n, t) in rec) { o.writeLong(n); if (v == 2) o.writeByte(t shr 8); o.writeByte(t) }
        }
    }

    private fun blocked(r: CallResponse?) = r!!.disallowCall && r.rejectCall && !r.silenceCall
    private fun allowed(r: CallResponse?) = !r!!.disallowCall && !r.rejectCall

    @Test
    fun blocksNumberOfDatabaseFileAndLogsRepeat() {
        // Record type 12 leads to a block logged as type 1 code 102, while type 25 later allows,
        // logged as type 5 code 205.
        zdata("120", 1, 15550199L to 25, 15550123L to 12)
        assertTrue(blocked(call("(201) 555-0123")))
        // Each log entry reads number, type, code and duplicity; the dialed (201) 555-0123 is
        // stored in the normalized form +12015550123.
        assertEquals(listOf("+12015550123 1 102 0"), log())
        assertEquals(listOf("Scam"), texts())
        assertEquals(1, app.getSharedPreferences("Main", 0).getInt("blockCounter", 0))
        // The block queues report job 1766 with the number's digits and no plus sign.
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(1766)
        assertEquals("12015550123", job.extras.getString("phone"))
        // A repeat within 240 s is blocked and logged as a repeat, not counted.
        assertTrue(blocked(call("2015550123")))
        assertEquals("+12015550123 1 102 1", log()[0])
        assertEquals(1, app.getSharedPreferences("Main", 0).getInt("blockCounter", 0))
        // A call older than 240 s is no repeat; type 25 allows.
        val calls = CallDatabase(app)
        // After an earlier call is logged, every stored timestamp is moved back by 240, so that
        // call no longer counts and the next one logs duplicity 0.
        calls.addCall(CallInfo("+12015550199", "", "", "5", "205"), 0)
        calls.writableDatabase.execSQL("UPDATE RecentCalls SET timestamp = timestamp - 240")
        assertTrue(allowed(call("2015550199")))
        assertEquals("+12015550199 5 205 0", log()[0])
    }

    @Test
    fun v2RecordsMatchNumberAndType() {
        // Three v2 records share one key and differ only in their two type bytes, so the outcome
        // depends on the record matched beyond the key.
        zdata("420", 2, 601123456L to (7 * 256 + 123), 601123456L to (45 * 256 + 45),
            601123456L to (105 * 256 + 200))
        assertTrue(blocked(call("4206011234567")))
        assertTrue(allowed(call("42060112345645")))
        assertTrue(blocked(call("42060112345605")))
        // A number no record matches is allowed and logged as type 0 code 0.
        assertTrue(allowed(call("4206019999999")))
        // The log is newest first, so the calls appear in reverse order.
        assertEquals(listOf("4206019999999 0 0 0", "42060112345605 1 100 0", "42060112345645 5 204 0",
            "4206011234567 1 102 0"), log())
    }

    @Test
    fun unknownNumberAsksUnlessNotAsk() {
        File(app.filesDir, "zzdata").mkdirs()
        val index = File(app.filesDir, "zzdata/index.dat")
        // With the index naming only db999.zdata, no crash log appears for this +1 number; once it
        // names db120.zdata, which does not exist, a crash log is written.
        index.writeText("db999.zdata\n")
        // commit writes at once, so the new service instance sees the setting.
        prefs.edit().putBoolean("notAsk", true).commit()
        assertTrue(allowed(call("2015550123")))
        assertNull(shadowOf(nm).getNotification(33))
        assertFalse(File(app.filesDir, "crash.log").exists())
        // A file the index lists but that is missing is reported in the crash log.
        index.writeText("db120.zdata\n")
        prefs.edit().putBoolean("notAsk", false).commit()
        assertTrue(allowed(call("2015550124")))
        // Notification 33 asks the user whether to block the unknown caller.
        val ask = shadowOf(nm).getNotification(33)
        assertEquals("Block calls from +12015550124?", ask.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(File(app.filesDir, "crash.log").exists())
        assertEquals("+12015550124 0 0 0", log()[0])
    }

    @Test
    fun listsDecideBeforeFilesAndMuteSilences() {
        // The file would block 15550124, but the white list entry for that number wins.
        zdata("120", 1, 15550124L to 12)
        val db = Database(app)
        // Type 1 entries block with the "Black list" text and type 2 entries allow; entries stored
        // with other formatting still match the normalized caller.
        db.addEntry(BlackListEntry("2015550123", 1, ""), app)
        db.addEntry(BlackListEntry("+1 201 555 0124", 2, ""), app)
        assertTrue(blocked(call("+12015550123")))
        assertEquals(listOf("Black list"), texts())
        assertTrue(allowed(call("2015550124")))
        assertEquals(listOf("+12015550124 5 5091 0", "+12015550123 1 1091 0"), log())
        // With muteCalls on, a black-listed number is disallowed and silenced, but not rejected.
        prefs.edit().putBoolean("muteCalls", true).commit()
        val r = call("2015550123")!!
        assertTrue(r.disallowCall && r.silenceCall && !r.rejectCall)
        // Repeats are logged with the list's type and code.
        assertTrue(allowed(call("2015550124")))
        assertEquals(listOf("+12015550124 5 5091 1", "+12015550123 1 1091 1"), log().take(2))
    }

    @Test
    fun cacheHitSkipsFiles() {
        // The file's type 25 would allow, but the cache row gives type 1 code 103, and that is
        // what gets logged.
        zdata("120", 1, 15550123L to 25)
        val cache = CacheDatabase(app)
        cache.prepare()
        cache.writableDatabase.execSQL("INSERT INTO CallsCache VALUES ('+12015550123', '1', '103', 0)")
        assertTrue(blocked(call("2015550123")))
        assertEquals(listOf("+12015550123 1 103 0"), log())
    }

    @Test
    fun hiddenNumberFollowsBlockHiddenSet() {
        // Without blockHiddenSet a hidden caller is allowed, logged as type 5 code 5000; with it
        // the caller is blocked, logged as type 1 code 1000.
        assertTrue(allowed(call(null)))
        prefs.edit().putBoolean("blockHiddenSet", true).commit()
        assertTrue(blocked(call(null)))
        assertEquals(listOf("Hidden number 1 1000 0", "Hidden number 5 5000 0"), log())
    }

    @Test
    fun outgoingAndPausedCallsAreAllowed() {
        Database(app).addEntry(BlackListEntry("2015550123", 1, ""), app)
        // An outgoing call is allowed even though the number is black-listed.
        assertTrue(allowed(call("2015550123", Call.Details.DIRECTION_OUTGOING)))
        // disable holds an end time in ms. While it lies ahead, incoming calls are allowed and
        // nothing is logged; a past time blocks again.
        prefs.edit().putLong("disable", System.currentTimeMillis() + 60000).commit()
        assertTrue(allowed(call("2015550123")))
        assertEquals(listOf<String>(), log())
        prefs.edit().putLong("disable", System.currentTimeMillis() - 1).commit()
        assertTrue(blocked(call("2015550123")))
    }

    /** Contacts provider holding one contact, +12015550123. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only a lookup whose last path segment is +12015550123 returns a row; every other number
         * finds no contact.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { if (u.lastPathSegment == "+12015550123") addRow(arrayOf(1, "+12015550123", "Ann")) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun contactOptions() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        prefs.edit().putBoolean("expectContacts", true).putBoolean("notAsk", true).commit()
        // Without the permission the numbers database decides.
        assertTrue(allowed(call("2015550125")))
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // With the permission and expectContacts, the contact is allowed (type 4 code 409) and the
        // stranger is blocked (type 2 code 209).
        assertTrue(allowed(call("2015550123")))
        assertTrue(blocked(call("2015550124")))
        assertEquals(listOf("Blocked: not in your contacts"), texts())
        // With hideContacts, the contact is still allowed but its call is not logged, so the log
        // keeps three rows.
        prefs.edit().putBoolean("hideContacts", true).commit()
        assertTrue(allowed(call("2015550123")))
        assertEquals(listOf("+12015550124 2 209 0", "+12015550123 4 409 0", "+12015550125 0 0 0"), log())
        prefs.edit().putBoolean("expectContacts", false).putBoolean("hideContacts", false)
            .putBoolean("ignoreContacts", true).commit()
        assertTrue(allowed(call("2015550123")))
        // With ignoreContacts, the contact is allowed and logged with an empty number as type 6
        // code 6091.
        assertEquals(" 6 6091 0", log()[0])
    }
}
