package util

import android.app.Activity
import androidx.core.app.ActivityCompat

/** Asks the user for permissions; the answer reaches the activity's onRequestPermissionsResult with code. */
object PermissionRequester {
    fun requestPermissions(activity: Activity, perms: Array<String>, code: Int) {
        ActivityCompat.requestPermissions(activity, perms, code)
    }
}
