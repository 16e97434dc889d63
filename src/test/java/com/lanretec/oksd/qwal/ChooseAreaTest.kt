package com.lanretec.oksd.qwal

import testing.laidOut
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.weather.app.ui.adapter.CitySelectFragment
import com.weather.app.ui.adapter.NicknameAdapter
import app.city.data.CityManager
import com.lanretec.oksd.MainActivity
import com.weather.app.ui.adapter.ChooseAreaActivity
import com.ys.clear.yjwjgl.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.next
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChooseAreaTest {
    @get:Rule
    val server = LocalServerRule()

    private fun openChooseArea(): ChooseAreaActivity {
        val (main, _) = openWeatherTab()
        main.findViewById<View>(R.id.ll_search).performClick()
        return main.next()
    }

    private fun RecyclerView.tapRow(position: Int) {
        laidOut().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun searchedAreaIsAddedAndTheAppReturnsToTheMainScreen() {
        val choose = openChooseArea()
        choose.findViewById<EditText>(R.id.etAddress).setText("南山")
        val results = choose.findViewById<RecyclerView>(R.id.rvSearchAddress)
        assertEquals("南山区·深圳市·广东省", results.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.fjsdy).text.toString())
        results.tapRow(0)

        val city = CityManager.cityManagerList.single()
        assertEquals("南山区", city.district)
        assertEquals("广东省深圳市南山区", city.address)
        assertEquals(MainActivity::class.java.name, shadowOf(choose).nextStartedActivity.component!!.className)
    }

    /** The main screen is kept (singleTask): it stays on the weather tab, which takes the chosen city */
    @Test
    fun chosenCityGoesToTheRunningMainScreen() {
        val (main, tab) = openWeatherTab()
        main.findViewById<View>(R.id.ll_search).performClick()
        val choose: ChooseAreaActivity = main.next()
        choose.findViewById<EditText>(R.id.etAddress).setText("南山")
        choose.findViewById<RecyclerView>(R.id.rvSearchAddress).tapRow(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val intent = shadowOf(choose).nextStartedActivity
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, choose.packageManager.getActivityInfo(intent.component!!, 0).launchMode)
        assertEquals(1, main.currentTab)
        assertEquals("南山区", tab.requireView().findViewById<TextView>(R.id.tvHeadAddress).text)
    }

    @Test
    fun areaIsChosenByProvinceThenCityThenArea() {
        val choose = openChooseArea()
        choose.findViewById<RecyclerView>(R.id.rv_choose_area).laidOut()
        choose.findViewById<ViewPager2>(R.id.vpSelectAddress).setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        val picker = choose.supportFragmentManager.fragments.filterIsInstance<CitySelectFragment>().single()
        for (name in listOf("广东省", "深圳市", "福田区")) {
            val list = picker.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            list.tapRow((list.adapter as NicknameAdapter).data.indexOfFirst { it.name == name })
            Thread.sleep(1100) // the picker ignores taps within a second of the last one
        }
        val city = CityManager.cityManagerList.single()
        assertEquals(listOf("广东省", "深圳市", "福田区", "440304"), listOf(city.province, city.city, city.district, city.code))
        assertEquals(MainActivity::class.java.name, shadowOf(picker.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun noMoreThanTenCities() {
        chooseCities(*Array(10) { "城市$it" to "$it" })
        val choose = openChooseArea()
        choose.findViewById<EditText>(R.id.etAddress).setText("南山")
        choose.findViewById<RecyclerView>(R.id.rvSearchAddress).tapRow(0)
        assertEquals("最多只能添加10个城市", ShadowToast.getTextOfLatestToast())
        assertEquals(10, CityManager.cityManagerList.size)
    }
}
