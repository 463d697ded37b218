package callfilter.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps the screen tests share. */
internal object Ui {
    val app get() = RuntimeEnvironment.getApplication()
    fun settings() = app.getSharedPreferences("Settings", 0)

    fun <T : Activity> start(c: Class<T>, i: Intent = Intent()): T = Robolectric.buildActivity(c, i).setup().get()

    /** The launcher, with bottom-bar item [tab] clicked if given. */
    fun main(tab: Int = 0): MainActivity {
        val a = start(MainActivity::class.java)
        if (tab != 0) click(a, tab)
        return a
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun started(): Intent = shadowOf(app).nextStartedActivity

    /** The last started intent, checked to open [screen]. */
    fun opened(screen: Class<*>) = started().also { assertEquals(screen.name, it.component!!.className) }

    /** Clicks view [id], runs what that posts. */
    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A pull-down: runs the refresh listener of [v]. */
    fun swipe(v: SwipeRefreshLayout) {
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(v) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}

/** The status tab first, the bottom bar, the toolbar menu. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun tabsAndMenu() {
        val a = Ui.main()
        assertEquals("Protection is off", Ui.text(a, R.id.text_status))
        Ui.click(a, R.id.navigation_recent)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.textEmptyList).visibility)
        Ui.click(a, R.id.navigation_settings)
        assertEquals("1.02.5", Ui.text(a, R.id.textView14))
        for ((item, screen) in listOf(R.id.menuUpdateInterval to DbUpdateSetActivity::class.java,
                R.id.menuUnsafeSettings to UnsafeSettings::class.java, R.id.menuHelpUs to HelpUsActivity::class.java)) {
            shadowOf(a).clickMenuItem(item)
            Ui.opened(screen)
        }
    }
}
