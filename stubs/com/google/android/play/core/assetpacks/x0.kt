// Stands in for Play Core's obfuscated helper x0 (outside code): its permission check.
package com.google.android.play.core.assetpacks

import android.content.Context
import androidx.core.content.ContextCompat

object x0 {
    /** PERMISSION_GRANTED or PERMISSION_DENIED for [permission]. */
    @JvmStatic
    fun k(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
