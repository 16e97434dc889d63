package run

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.LocalServerRule
import java.time.Duration

/**
 * Starts the app on Robolectric as Android would (the manifest's launcher activity), with the local server from
 * stubs/, and prints what the user sees: the consent dialog, then, after "同意", the main screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.output.file=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val server = LocalServerRule()

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity: Activity = start(launch)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            show("dialog over ${activity.javaClass.simpleName}", dialog)
            dialog.findViewById<TextView>(context.resources.getIdentifier("tv_agree", "id", context.packageName)).performClick()
            println("> tap 同意")
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(activity).nextStartedActivity
        if (next != null) {
            activity = start(next)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        show(activity.javaClass.simpleName, activity.window.decorView)
    }

    private fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun show(title: String, dialog: Dialog) = show(title, dialog.window!!.decorView)

    private fun show(title: String, root: View) {
        println("=== $title ===")
        texts(root).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
