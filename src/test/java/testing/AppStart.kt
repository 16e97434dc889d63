package testing

import android.app.Activity
import android.os.Looper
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
