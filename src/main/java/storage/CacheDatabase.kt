package storage

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Cache of number types, table CallsCache(phone, type, type_data, timestamp), read before the
 * numbers database files.
 */
class CacheDatabase(context: Context) : SQLiteOpenHelper(context, "cache.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS CallsCache (phone TEXT, type TEXT, type_data TEXT, timestamp INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Makes sure the table exists. */
    fun prepare() {
        onCreate(writableDatabase)
    }

    fun count(): Int = DatabaseUtils.queryNumEntries(readableDatabase, "CallsCache").toInt()

    fun clear() {
        writableDatabase.delete("CallsCache", null, null)
    }
}
