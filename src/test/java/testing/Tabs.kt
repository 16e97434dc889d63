package testing

import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.lanretec.oksd.MainActivity
import com.lanretec.oksd.zsdw.ModeFragment
import com.ys.clear.yjwjgl.R
import org.robolectric.Shadows.shadowOf

/** The pages of the treasure box (百宝箱): 工具, 知识, 天气, 日记 */
private val pages = listOf("ToolsFragment", "GamesFragment", "WeatherFragment2", "DiaryCalendarFragment")

/** Opens the treasure box tab of the main screen and its page that [type] shows, as the user taps them */
fun <T : Fragment> MainActivity.openTab(type: Class<T>): T {
    findViewById<ViewGroup>(R.id.ll_tabs).getChildAt(1).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val mode = supportFragmentManager.fragments.first { it is ModeFragment }
    mode.requireView().findViewById<TabLayout>(R.id.tab_mode).getTabAt(pages.indexOf(type.simpleName))!!.select()
    shadowOf(Looper.getMainLooper()).idle()
    return type.cast(mode.childFragmentManager.fragments.first { type.isInstance(it) && it.isResumed })!!
}
