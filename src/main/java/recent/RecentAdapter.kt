package recent

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.ui.recent.NumberHistory
import storage.CallInfo

/**
 * Rows of recent calls: number (the contact's name with "showContacts" on and READ_CONTACTS
 * granted), time and label; a tap opens the number's history.
 */
class RecentAdapter(list: List<CallInfo>, val activity: MainActivity) : HistoryAdapter(list) {

    private val showNames = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("showContacts", false) &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val call = list[position]
        val numberView = holder.itemView.findViewById<TextView>(R.id.textNumber)
        numberView.visibility = View.VISIBLE
        // Contacts are logged without a number (ScreeningService), which PhoneLookup refuses.
        numberView.text = (if (showNames && call.number != "") contactName(call.number) else null) ?: call.number
        holder.itemView.setOnClickListener {
            activity.startActivity(Intent(activity, NumberHistory::class.java).putExtra("phone", call.number))
        }
    }

    /** The name of the contact with this number, null when none. */
    private fun contactName(number: String): String? {
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        activity.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
