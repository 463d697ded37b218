/*
 * Logs screened calls in SQLite: addCall writes one row per call stamped with the current time,
 * and getRecentCalls and getHistory query newest first, each mapping rows to CallInfo through
 * read. Newest means highest autoincrement id, so insertion order, not the stored time text,
 * decides the order.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The call log of screened calls, table RecentCalls; timestamp is in epoch seconds.
 */
class CallDatabase(context: Context) : SQLiteOpenHelper(context, "calls.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE RecentCalls (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, " +
                "timestamp INTEGER, time TEXT, name TEXT, type TEXT, code TEXT, duplicity INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun addCall(info: CallInfo, duplicity: Int) {
        val values = ContentValues()
        values.put("phone", info.number)
        // Integer division gives whole epoch seconds and drops the milliseconds: 5999 ms becomes
        // 5.
        values.put("timestamp", System.currentTimeMillis() / 1000)
        values.put("time", info.time)
        values.put("name", info.name)
        values.put("type", info.type)
        values.put("code", info.code)
        values.put("duplicity", duplicity)
        writableDatabase.insert("RecentCalls", null, values)
    }

    /** Mode 1: every call, newest first; mode 2: only the newest call of each number. */
    fun getRecentCalls(mode: Int): List<CallInfo> {
        // MAX(id) per phone keeps only the row inserted last for each number; any mode other than
        // 2 leaves where null, so every row is returned.
        val where = if (mode == 2) "id IN (SELECT MAX(id) FROM RecentCalls GROUP BY phone)" else null
        return read(readableDatabase.query("RecentCalls", null, where, null, null, null, "id DESC"))
    }

    /** The calls of one number, newest first. */
    fun getHistory(phone: String): List<CallInfo> =
        read(readableDatabase.query("RecentCalls", null, "phone = ?", arrayOf(phone), null, null, "id DESC"))

    fun clearAll() {
        writableDatabase.delete("RecentCalls", null, null)
    }

    /**
     * use closes the cursor even when getColumnIndexOrThrow throws; duplicity comes back from its
     * INTEGER column as a string, such as "1".
     */
    private fun read(cursor: Cursor): List<CallInfo> = cursor.use {
        val list = ArrayList<CallInfo>()
        while (it.moveToNext()) {
            list.add(CallInfo(it.getString(it.getColumnIndexOrThrow("phone")), it.getString(it.getColumnIndexOrThrow("time")),
                it.getString(it.getColumnIndexOrThrow("name")), it.getString(it.getColumnIndexOrThrow("type")),
                it.getString(it.getColumnIndexOrThrow("code")), it.getString(it.getColumnIndexOrThrow("duplicity"))))
        }
        list
    }
}
