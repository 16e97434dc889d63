/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_battery (the compiler
 * plugin that made them is gone): the views CpuCoolingActivity uses, looked up by id.
 */
package kotlinx.android.synthetic.main.activity_battery

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanretec.oksd.battery.ProgressTextView
import com.ys.clear.yjwjgl.R

val Activity.tv_scan_tip: TextView get() = findViewById(R.id.tv_scan_tip)
val Activity.ry_app: RecyclerView get() = findViewById(R.id.ry_app)
val Activity.ry_phone_cpu: RecyclerView get() = findViewById(R.id.ry_phone_cpu)
val Activity.al_scan: View get() = findViewById(R.id.al_scan)
val Activity.lav_cooling: View get() = findViewById(R.id.lav_cooling)
val Activity.tv_cooling_one: View get() = findViewById(R.id.tv_cooling_one)
val Activity.tv_cooling_two: View get() = findViewById(R.id.tv_cooling_two)
val Activity.tV_scan_progress: ProgressTextView get() = findViewById(R.id.tV_scan_progress)
