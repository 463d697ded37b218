package lists

import android.app.AlertDialog
import android.text.InputType
import android.view.View
import android.widget.EditText
import app.handlers.BlackListRefreshListener
import callfilter.app.BlackList
import callfilter.app.R
import kotlin.jvm.internal.Ref
import storage.BlackListEntry
import storage.Database

/**
 * The add button of BlackList: a dialog asks for a number, OK stores it in list typeRef.element
 * and reloads the shown list.
 */
class AddClickListener(val activity: BlackList, val typeRef: Ref.IntRef, val clickType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_PHONE
        AlertDialog.Builder(activity)
            .setTitle(R.string.sBwAdd)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val db = Database(activity)
                db.addEntry(BlackListEntry(input.text.toString(), typeRef.element, ""), activity)
                // the swipe refresh's reload
                BlackListRefreshListener(Ref.ObjectRef(), db, typeRef, activity).onRefresh()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
