/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties of layout o_a_uninstall (the compiler plugin
 * that made them is gone): the views UninstallActivity uses, looked up by id.
 */
package kotlinx.android.synthetic.main.o_a_uninstall

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ys.clear.yjwjgl.R

val Activity.recycle: RecyclerView get() = findViewById(R.id.recycle)
val Activity.rl_waste: ViewGroup get() = findViewById(R.id.rl_waste)
val Activity.im_finish: View get() = findViewById(R.id.im_finish)
val Activity.rl_scaning: View get() = findViewById(R.id.rl_scaning)
val Activity.ll_info: View get() = findViewById(R.id.ll_info)
