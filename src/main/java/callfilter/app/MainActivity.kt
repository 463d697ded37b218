package callfilter.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The launcher: a toolbar, and the status, recent calls and settings tabs under a bottom bar.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(navHost.navController)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    // The toolbar menu opens the screens that no tab starts.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val screen = when (item.itemId) {
            R.id.menuUpdateInterval -> DbUpdateSetActivity::class.java
            R.id.menuUnsafeSettings -> UnsafeSettings::class.java
            R.id.menuHelpUs -> HelpUsActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    /**
     * Stores the contacts options that SettingsFragment asked the permission for: request code 61
     * turns on "ignoreContacts", 62 "showContacts", only when READ_CONTACTS was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val key = when (requestCode) {
            61 -> "ignoreContacts"
            62 -> "showContacts"
            else -> return
        }
        val granted = permissions.indices.any {
            permissions[it] == Manifest.permission.READ_CONTACTS && grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) {
            getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply()
        }
    }
}
