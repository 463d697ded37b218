package logging

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Appends dated lines of the given kind to crash.log in filesDir. */
class CrashLogWriter(val context: Context, val kind: Int) {

    fun write(text: String) {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        File(context.filesDir, "crash.log").appendText("$date [$kind] $text\n")
    }
}
