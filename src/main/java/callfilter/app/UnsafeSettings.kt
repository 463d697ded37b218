/*
 * Binds eight switches to Boolean keys of the "Settings" preferences and hands the cache button to
 * ViewClickListener type 8. One preferences object is shared by every switch listener.
 */
package callfilter.app

import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.handlers.ViewClickListener
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * Switches for the "Settings" options that no other screen sets; each switch shows the stored
 * Boolean (default false) and writes it on change.
 */
class UnsafeSettings : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsafe_settings)
        val settings = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Each view id maps to the key of the same name, so adding an option takes one pair here
        // and the switch in the layout; without the view, the loop throws.
        val switches = mapOf(
            R.id.blockHiddenSet to "blockHiddenSet", R.id.expectContacts to "expectContacts",
            R.id.hideContacts to "hideContacts", R.id.muteCalls to "muteCalls",
            R.id.passiveMode to "passiveMode", R.id.hybridMode to "hybridMode",
            R.id.notAsk to "notAsk", R.id.compactMode to "compactMode")
        for ((id, key) in switches) {
            val switch = findViewById<SwitchMaterial>(id)
            // The stored value is set before the listener is attached, so loading it writes
            // nothing back.
            switch.isChecked = settings.getBoolean(key, false)
            switch.setOnCheckedChangeListener { _, isChecked -> settings.edit().putBoolean(key, isChecked).apply() }
        }
        findViewById<Button>(R.id.buttonCacheManagement).setOnClickListener(ViewClickListener(this, 8))
    }
}
