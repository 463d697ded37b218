/*
 * Binds logged calls as rows and turns each call's code into a readable label; RecentAdapter
 * extends it and reuses both.
 */
package recent

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.R
import storage.CallInfo

/** Rows of logged calls: time and label. */
open class HistoryAdapter(val list: List<CallInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_call, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val call = list[position]
        holder.itemView.findViewById<TextView>(R.id.textTime).text = call.time
        holder.itemView.findViewById<TextView>(R.id.textLabel).text = callLabel(holder.itemView.context, call)
    }

    override fun getItemCount(): Int = list.size

    /**
     * addReview_negative indexes this with category - 1, so index 0 is category 1.
     */
    companion object {
        /** The labels of database categories 1..8. */
        val categoryLabels = intArrayOf(R.string.sCat_1, R.string.sCat_2, R.string.sCat_3, R.string.sCat_4,
            R.string.sCat_5, R.string.sCat_6, R.string.sCat_7, R.string.sCat_8)
    }

    /**
     * The list, contacts rule or database category (third character of code, as in
     * ScreeningService) a call was screened by, marked when it was a repeat.
     */
    fun callLabel(context: Context, call: CallInfo): String {
        // Whole codes for the lists and contacts rules are matched first; otherwise the third
        // character decides, e.g. "123" gives '3' - '1' = 2, so sCat_3. A code shorter than three
        // characters, or with another third character, is unknown.
        val label = context.getString(when (call.code) {
            "1091" -> R.string.sRecentBlackList
            "5091" -> R.string.sRecentWhiteList
            "6091", "409" -> R.string.sRecentContact
            "209" -> R.string.sBlockAllExpectContacts
            else -> when (val category = call.code.getOrNull(2)) {
                '0' -> R.string.hiddenNum
                in '1'..'8' -> categoryLabels[category!! - '1']
                else -> R.string.sRecentUnknown
            }
        })
        // Only duplicity "1" marks a repeat, with the label passed as the repeat text's format
        // argument.
        return if (call.duplicity == "1") context.getString(R.string.sRecentRepeat, label) else label
    }
}
