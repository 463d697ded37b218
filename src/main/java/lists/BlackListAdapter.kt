/*
 * Binds each list entry's number and comment into an item_black_list row.
 */
package lists

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.R
import storage.BlackListEntry

/** Rows of a black or white list: each BlackListEntry's number and comment. */
class BlackListAdapter(val list: List<Any?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holder keeps no view fields; views are looked up on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_black_list, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The list is typed List<Any?>, so each item is cast here; a null or other item throws
        // when its row is bound.
        val entry = list[position] as BlackListEntry
        holder.itemView.findViewById<TextView>(R.id.textNumber).text = entry.number
        holder.itemView.findViewById<TextView>(R.id.textComment).text = entry.comment
    }

    override fun getItemCount(): Int = list.size
}
