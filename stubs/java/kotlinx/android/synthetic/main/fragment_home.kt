/*
 * Stands for the kotlinx Android synthetic properties of layout fragment_home (code of a removed compiler plugin):
 * the views that WeatherFragment2 uses, looked up by id.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.ui.widget.NoScrollViewPager
import com.ys.clear.yjwjgl.R
import me.relex.circleindicator.CircleIndicator

val Fragment.drawer_layout: DrawerLayout get() = requireView().findViewById(R.id.drawer_layout)
val Fragment.toolbar: View get() = requireView().findViewById(R.id.toolbar)
val Fragment.viewpager: NoScrollViewPager get() = requireView().findViewById(R.id.viewpager)
val Fragment.indicator: CircleIndicator get() = requireView().findViewById(R.id.indicator)
val Fragment.tvHeadAddress: TextView get() = requireView().findViewById(R.id.tvHeadAddress)
val Fragment.ll_net_error_1: View get() = requireView().findViewById(R.id.ll_net_error_1)
val Fragment.ll_search: View get() = requireView().findViewById(R.id.ll_search)
val Fragment.iv_error: View get() = requireView().findViewById(R.id.iv_error)
val Fragment.iv_add_weather: View get() = requireView().findViewById(R.id.iv_add_weather)
val Fragment.ivHomeAddAddress: View get() = requireView().findViewById(R.id.ivHomeAddAddress)
val Fragment.llAddress: View get() = requireView().findViewById(R.id.llAddress)
