/*
 * Builds the settings screen: it loads three boolean switches from the "Settings" preferences,
 * then wires buttons that open the black or white list, clear the number cache, pause or resume
 * protection, and open system settings screens. Switch changes are written back to the same
 * preferences. The two contact options are saved as on only when READ_CONTACTS is already granted.
 * The pause state lives in the "disable" timestamp that isDisabled checks.
 */
package callfilter.app.ui.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import callfilter.app.BlackList
import callfilter.app.DisableSecurityActivity
import callfilter.app.R
import com.google.android.material.switchmaterial.SwitchMaterial
import settings.SettingsViewModel
import storage.CacheDatabase
import util.PermissionRequester

// класс фрагмента настроек
class SettingsFragment : Fragment() {


    // статические значения
    companion object {
       const val INITIAL_FLAG = 0
    }

    // функция создания вью
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val settingsViewModel =
            ViewModelProvider(this).get(SettingsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    // функция, вызываемая после создания вью
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = activity?.applicationContext
        val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)

        // Initial switch states are set before any change listener is attached below, so restoring
        // them writes nothing and asks for no permission. notifyIfBlocking defaults to on and the
        // other two default to off; a null context leaves every switch at its layout default.
        if (settings?.getBoolean("notifyIfBlocking", true) == true) {
            this.view?.findViewById<SwitchMaterial>(R.id.switchNotifyIfBlock)!!.setChecked(true)
        }
        if (settings?.getBoolean("ignoreContacts", false) == true) {
            this.view?.findViewById<SwitchMaterial>(R.id.switchIgnoreContacts)!!.setChecked(true)
        }
        if (settings?.getBoolean("showContacts", false) == true) {
            this.view?.findViewById<SwitchMaterial>(R.id.switchShowContacts)!!.setChecked(true)
        }

        // Both the black-list button and button40 open the list with type 1, and the white-list
        // button uses type 2.
        this.view?.findViewById<Button>(R.id.blackListButton)!!
            .setOnClickListener({ v -> openBlackList(1) })
        this.view?.findViewById<Button>(R.id.whiteListButton)!!
            .setOnClickListener { v -> openBlackList(2) }

        // While a pause is still running, the pause button is relabelled as a turn-on action, and
        // clearAll later flips it back.
        if (isDisabled())
            this.view?.findViewById<Button>(R.id.button26)!!.setText(getString(R.string.sSettingsTurnOnSec))
        this.view?.findViewById<TextView>(R.id.textView14)!!.setText("1.02.5")

        this.view?.findViewById<Button>(R.id.buttonCache)
            ?.setOnClickListener({ v -> clearCache(this.view) })
        // Long-pressing the version label shows the device's SDK level in a toast and returns true
        // to consume the long click.
        this.view?.findViewById<TextView>(R.id.textView14)!!.setOnLongClickListener { v ->
            Toast.makeText(
                requireContext(),
                "API." + android.os.Build.VERSION.SDK_INT,
                Toast.LENGTH_SHORT
            ).show()
            true
        }


        // button26 passes itself as v to clearAll so that its text can be changed there.
        this.view?.findViewById<Button>(R.id.button26)!!.setOnClickListener({ v -> clearAll(v) })
        this.view?.findViewById<Button>(R.id.button32)!!
            .setOnClickListener({ v -> openSys("android.settings.PERMISSION_SETTINGS") })


        this.view?.findViewById<SwitchMaterial>(R.id.switchNotifyIfBlock)!!
            .setOnCheckedChangeListener { _, isChecked -> setNotifyIfBlocking(isChecked) }
        this.view?.findViewById<SwitchMaterial>(R.id.switchIgnoreContacts)!!
            .setOnCheckedChangeListener { _, isChecked -> setIgnoreContacts(isChecked) }
        this.view?.findViewById<SwitchMaterial>(R.id.switchShowContacts)!!
            .setOnCheckedChangeListener { _, isChecked -> setShowContacts(isChecked) }

        this.view?.findViewById<Button>(R.id.button33)!!
            .setOnClickListener({ v -> openSys(Settings.ACTION_NIGHT_DISPLAY_SETTINGS) })
        this.view?.findViewById<Button>(R.id.button55)!!.setOnClickListener({ v -> openApps(v) })
        this.view?.findViewById<Button>(R.id.button38)!!
            .setOnClickListener { v -> openSys(Settings.ACTION_WIFI_SETTINGS) }
        // button39 runs the same cache clearing as buttonCache.
        this.view?.findViewById<Button>(R.id.button39)!!.setOnClickListener { v ->
            clearCache(
                rootView = null
            )
        }
        this.view?.findViewById<Button>(R.id.button40)!!.setOnClickListener { v -> openBlackList(1) }
        this.view?.findViewById<Button>(R.id.button34)!!
            .setOnClickListener { openSys(Settings.ACTION_DREAM_SETTINGS) }
    }

    // функция, проверяющая, не истекло ли время отключения ("disable")
    fun isDisabled(): Boolean {
        // "disable" holds an epoch-millisecond deadline. For example, with now at 1,000,000 and
        // disable at 1,060,000 the result is true. A missing key reads as 0 and gives false, and a
        // fragment with no context also gives false.
        val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val disabled = settings?.getLong("disable", 0)
        if (disabled != null) {
            return disabled > System.currentTimeMillis()
        }
        return false
    }

    // функция открытия черного списка или белого списка. принимает тип списка.
    fun openBlackList(type: Int) {
        val intent = Intent(context, BlackList::class.java)

        val bundle = Bundle()
        // BlackList receives the list kind in the "type" extra.
        bundle.putInt("type", type)

        intent.putExtras(bundle)

        startActivity(intent)
    }

    // функция для вкл/выкл опции "пропускать(не блокировать) контакты"
    fun setIgnoreContacts(state: Boolean){
        if (state){
            // Turning the option on without READ_CONTACTS only starts a permission request through
            // PermissionRequester with code 61, and both rationale branches make the same call.
            // This method does not save the flag in that case. Turning the option off is saved
            // directly.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)){
                    PermissionRequester.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 61)
                }else{
                    PermissionRequester.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 61)
                }
            }else{
                val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                settings?.edit()?.putBoolean("ignoreContacts", state)?.apply()
            }
        }else{
            val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            settings?.edit()?.putBoolean("ignoreContacts", state)?.apply()
        }
    }

    fun setNotifyIfBlocking(state: Boolean){
        val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // Saved directly for either state, with no permission check.
        settings?.edit()?.putBoolean("notifyIfBlocking", state)?.apply()
    }

    fun setShowContacts(state: Boolean){
        if (state){
            // Follows the same rules as setIgnoreContacts, for the showContacts key and with
            // request code 62.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)){
                    PermissionRequester.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 62)
                }else
                    PermissionRequester.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 62)
            }else{
                val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                settings?.edit()?.putBoolean("showContacts", state)?.apply()
            }
        }else{
            val settings = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            settings?.edit()?.putBoolean("showContacts", state)?.apply()
        }
    }

    // empties the numbers cache (CallsCache)
    fun clearCache(rootView: View?) {
        // Empties CacheDatabase and confirms with a short toast.
        CacheDatabase(requireContext()).clear()
        Toast.makeText(requireContext(), getString(R.string.sCacheCleared), Toast.LENGTH_SHORT).show()
    }

    // while paused turns protection back on, otherwise opens the pause screen
    fun clearAll(v: View) {
        if (isDisabled()) {
            // Removing the key makes isDisabled read 0 and return false, so protection is on again
            // at once, and the button text goes back to the pause label.
            context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)?.edit()?.remove("disable")?.apply()
            (v as Button).text = getString(R.string.sSettingsPause)
        } else {
            startActivity(Intent(context, DisableSecurityActivity::class.java))
        }
    }

    // opens the system settings screen of the given action
    fun openSys(action: String) {
        // Launches an implicit intent that carries only the action string, such as the Wi-Fi or
        // night display settings action.
        startActivity(Intent(action))
    }

    // opens this app's details screen
    fun openApps(v: View) {
        // The package: URI names this app, so the system details screen opens for it.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireContext().packageName)))
    }
}
