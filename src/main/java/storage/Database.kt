package storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.telephony.PhoneNumberUtils
import callfilter.app.R

/** Result of [Database.lookupNumber]: count is the list type (0 none, 1 black, 2 white), name the matched number. */
class ListMatch(val count: Int, val name: String)

/**
 * The black and white lists, table BlackList. Numbers are stored in E.164 form, local ones
 * completed with R.string.defaultCountryIso.
 */
class Database(context: Context) : SQLiteOpenHelper(context, "bwlist.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE BlackList (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE, type INTEGER, comment TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** E.164 form of number, or its digits when it cannot be formatted. */
    private fun normalise(number: String, context: Context): String =
        PhoneNumberUtils.formatNumberToE164(number, context.getString(R.string.defaultCountryIso))
            ?: number.filter { Character.isDigit(it) }

    /** Stores the entry; a number already listed moves to the entry's list. */
    fun addEntry(entry: BlackListEntry, context: Context) {
        val values = ContentValues()
        values.put("phone", normalise(entry.number, context))
        values.put("type", entry.type)
        values.put("comment", entry.comment)
        writableDatabase.insertWithOnConflict("BlackList", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun loadList(type: Int): List<BlackListEntry> =
        readableDatabase.query("BlackList", null, "type = ?", arrayOf(type.toString()), null, null, "id").use {
            val list = ArrayList<BlackListEntry>()
            while (it.moveToNext()) {
                list.add(BlackListEntry(it.getString(it.getColumnIndexOrThrow("phone")), it.getInt(it.getColumnIndexOrThrow("type")),
                    it.getString(it.getColumnIndexOrThrow("comment"))))
            }
            list
        }

    /** Finds number in either list, in E.164 form when e164 is true. */
    fun lookupNumber(number: String, context: Context, e164: Boolean): ListMatch {
        val key = if (e164) normalise(number, context) else number
        readableDatabase.query("BlackList", null, "phone = ?", arrayOf(key), null, null, null).use {
            if (it.moveToFirst()) {
                return ListMatch(it.getInt(it.getColumnIndexOrThrow("type")), it.getString(it.getColumnIndexOrThrow("phone")))
            }
        }
        return ListMatch(0, "")
    }
}
