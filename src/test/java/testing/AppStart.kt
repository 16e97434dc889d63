package testing

import android.app.Activity
import android.os.Looper
import android.view.View
import com.lanretec.oksd.zsdw.ToolsFragment
import app.client.legal.net.AgreementStore
import com.lanretec.oksd.MainActivity
import com.ys.clear.yjwjgl.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app at its launcher activity with consent given before, and returns the main screen it opens */
fun startMain(): MainActivity {
    AgreementStore.setAgreed(true)
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    return splash.next()
}

/** Creates and shows the activity that this one started last */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> Activity.next(): T {
    val intent = shadowOf(this).nextStartedActivity ?: error("${javaClass.simpleName} started nothing")
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Taps a button of the home page (首页) and returns the screen it opens */
fun <T : Activity> MainActivity.fromHome(button: Int): T {
    findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    return next()
}

/** Taps a button of the tools page (百宝箱 → 工具) and returns the screen it opens */
fun <T : Activity> MainActivity.fromTools(button: Int): T {
    openTab(ToolsFragment::class.java).requireView().findViewById<View>(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return next()
}
