package testing

import android.os.Looper
import androidx.fragment.app.Fragment
import com.lanretec.oksd.MainActivity
import com.ys.clear.yjwjgl.R
import org.robolectric.Shadows.shadowOf

/** Opens a tab of the treasure box (百宝箱): for now its fragment is shown in the main screen's content */
fun <T : Fragment> MainActivity.openTab(fragment: T): T {
    supportFragmentManager.beginTransaction().add(R.id.fl_content, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return fragment
}
