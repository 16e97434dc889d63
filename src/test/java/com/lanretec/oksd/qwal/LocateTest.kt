package com.lanretec.oksd.qwal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.city.data.CityManager
import com.lanretec.oksd.qwal.cxzx.vbgf.LocationDialog
import com.weather.app.ui.adapter.ChooseAreaActivity
import com.ys.clear.yjwjgl.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.LocalServerRule
import testing.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocateTest {
    @get:Rule
    val server = LocalServerRule()

    @After
    fun clearLocation() {
        System.clearProperty("app.location")
    }

    /** Location permission granted and the system's location switch on */
    private fun allowLocation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** The location dialog closes itself a second after it shows the outcome */
    private fun dialogCloses(main: androidx.fragment.app.FragmentActivity) =
        waitFor { main.supportFragmentManager.fragments.none { it is LocationDialog } }

    @Test
    fun locatedCityBecomesCityOne() {
        allowLocation()
        System.setProperty("app.location", "广东省,深圳市,南山区,440305")
        chooseCities("北京市" to "110100")
        val (main, tab) = openWeatherTab()
        main.findViewById<View>(R.id.iv_add_weather).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val located = CityManager.cityManagerList[0]
        assertEquals(listOf(1, "南山区", "440305"), listOf(located.cityId, located.district, located.code))
        assertEquals(true, located.isLocation)
        assertEquals("南山区", main.findViewById<TextView>(R.id.tvHeadAddress).text)
        val page = tab.childFragmentManager.fragments.filterIsInstance<WeatherFragment>().first { it.cityInfo?.cityId == 1 }
        waitFor { page.requireView().findViewById<TextView>(R.id.tv_temp).text == "21°" }
        dialogCloses(main)
    }

    @Test
    fun failedLocationSaysSo() {
        allowLocation()
        val (main, _) = openWeatherTab()
        main.findViewById<View>(R.id.iv_add_weather).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast())
        assertEquals(0, CityManager.cityManagerList.size)
        dialogCloses(main)
    }

    @Test
    fun toolbarShowsAfterTheFirstLocate() {
        allowLocation()
        System.setProperty("app.location", "广东省,深圳市,南山区,440305")
        val (main, tab) = openWeatherTab()
        main.findViewById<View>(R.id.iv_add_weather).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.toolbar).visibility)
        dialogCloses(main)
    }

    @Test
    fun refusedLocationOpensTheCityChoiceOnce() {
        val (main, _) = openWeatherTab()
        main.findViewById<View>(R.id.iv_add_weather).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_quit).performClick()
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertEquals(1, started.count { it.component?.className == ChooseAreaActivity::class.java.name })
    }
}
