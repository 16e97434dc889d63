/*
 * Shows a swipeable weather page for each city in CityManager.cityManagerList and keeps the header
 * text, indicator, error view and toolbar in step with that list. Location results arrive through
 * observers registered on LocationManager2. cityObserver handles the result of a locate the user
 * started and reacts to CityManager.addLocation's result code. The observer made by reloadCities
 * rebuilds the pages when addLocation returns 1. City changes from the side drawer or from
 * locating reach onEvent as CitySelectEvent posts, which reload the list, notify the adapter and
 * recompute the header; initView registers the observers and EventBus, and onDestroyView and
 * onDestroy remove them.
 */
package com.lanretec.oksd.qwal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dfcx.xcvf.App
import com.core.weather.AddressManagerBean as City
import com.obvivik.weather.CitySelectEvent
import com.weather.app.ui.adapter.ChooseAreaActivity
import com.lanretec.oksd.qwal.cxzx.vbgf.LocationDialog
import com.lanretec.oksd.qwal.cxzx.vbgf.LocationSettingsDialog
import com.lanretec.oksd.xcsd.LazyFragment
import com.ys.clear.yjwjgl.R
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Observable
import java.util.Observer
import app.ui.dialog.PermissionTipDialog
import app.city.data.CityManager
import app.city.data.LocationManager2
import app.city.data.ToastUtils
import app.util2.hasPermissions
import app.city.data.ClickHelper
import app.city.data.isNetworkAvailable
import app.permission.request.PermissionRequester

class WeatherFragment2 : LazyFragment() {

    /**
     * Main-thread handler, used only to post the delayed city_select_change event from
     * onCityChosen.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created lazily by showCityDialog and then reused, so startLocating and cityObserver update
     * the last shown instance; it stays null until the first locate.
     */
    private var cityDialog: LocationDialog? = null
    /**
     * Snapshot of CityManager.cityManagerList that the adapter reads for its count and items, so
     * it must be reassigned before each notifyDataSetChanged call.
     */
    private var cities: List<City> = mutableListOf()
    /**
     * Set only by showLocatingDialog; until then cityObserver ignores every update, so results of
     * reloadCities' requests don't drive the dialog flow.
     */
    private var locationRequested = false
    /**
     * Holds the observer from the latest reloadCities call so it can be removed before a new one
     * is added, and again in onDestroyView.
     */
    private var reloadObserver: Observer? = null

    private var drawerFragment: CityListFragment? = null // 省市列表选择Fragment
    private var currentIndex = 0  // 当前选中的城市页下标
    private lateinit var viewpagerAdapter : MyViewPagerAdapter  // 天气ViewPager的Adapter

    // 定位权限
    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * 从系统定位设置页返回后，若GPS已打开则重新定位
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code showManualCitySelect uses to open the system location settings,
        // so only that return relocates, and only if GPS was switched on there.
        if (requestCode == 999 && isGpsEnabled()) {
            reloadCities()
        }
    }

    /**
     * GPS开关查询
     */
    private fun isGpsEnabled(): Boolean {
        val locationManager = requireActivity().getSystemService(
            Context.LOCATION_SERVICE) as LocationManager
        // Checks the GPS provider only; network location being on does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private val cityObserver = object: Observer {

        override fun update(o: Observable?, arg: Any?) {
            // Updates that arrive before showLocatingDialog has run are dropped here.
            if (!locationRequested) {
                return
            }

            // The cast relies on this observer being registered only with LocationManager2, which
            // initView does.
            val info = (o as LocationManager2).channel

            when (info.state) {
                1 -> {
                    // Read before addLocation, so the flag passed to onCityChosen tells whether a
                    // located city existed before this result was added.
                    val locatedCity = CityManager.locationCity
                    // Code 0 falls to the failure messages, 1 reports the chosen address, 2 only
                    // sets dialog state 2; any other code does nothing.
                    when (CityManager.addLocation(info)) {
                        0 -> {
                            startLocating()
                        }
                        1 -> {
                            // Prefers the district, then the city name, then an empty string when
                            // both are null.
                            val address = info.district?: info.city?: ""
                            onCityChosen(address, locatedCity != null)
                        }

                        2 -> {
                            cityDialog?.showLocationState(2)
                        }

                        else -> Unit
                    }
                }
                else -> {
                    startLocating()
                }
            }
        }
    }


    /**
     * 根据城市数量控制错误页与指示器的显示
     */
    private fun updateIndicatorVisibility() {
        // The error view is only hidden here, never shown; callers that handle an empty list show
        // it themselves.
        if (cities.size > 0) {
            ll_net_error_1.visibility = View.GONE
        }
        // The indicator appears only with two or more cities; for example three cities show it and
        // one city hides it.
        if (cities.size == 0 || cities.size ==1) {
            indicator.visibility = View.GONE
        } else {
            indicator.visibility = View.VISIBLE
        }
    }

    /**
     * 重新请求location接口
     */
    private fun reloadCities() {
        // Removing the previous observer first keeps at most one reload observer registered, so
        // one location result rebuilds the pages once.
        reloadObserver?.let { LocationManager2.getInstance().deleteObserver(it) }
        val observer = object: Observer {
                override fun update(o: Observable?, arg: Any?) {
                    val location = (o as LocationManager2).channel
                    when (location.state) {
                        1 -> {
                            // Only code 1 refreshes the pages; any other code or state leaves the
                            // current pages as they are.
                            when (CityManager.addLocation(location)) {
                                1 -> {
                                    // Reassigned before notifyDataSetChanged so getCount and
                                    // getItem see the new list, and all pages are recreated.
                                    cities = CityManager.cityManagerList
                                    viewpagerAdapter.notifyDataSetChanged()
                                    viewpager.setOffscreenPageLimit(1)
                                    // Going back to page 0 first makes the header, which reads
                                    // cities[0], match the visible page.
                                    viewpager.currentItem = 0
                                    //先回复第一个pg，再来改变头部地址
                                    tvHeadAddress.text =
                                        if (!TextUtils.isEmpty(cities[0].district)) {
                                            cities[0].district
                                        } else if (!TextUtils.isEmpty(cities[0].city)) {
                                            cities[0].city
                                        } else {
                                            cities[0].province?: ""
                                        }
                                    toolbar.visibility = View.VISIBLE
                                    updateIndicatorVisibility()
                                }
                                else -> {

                                }
                            }
                        }

                        else -> {

                        }
                    }
                }
            }
        // The observer stays registered after a result; only the next reloadCities call or
        // onDestroyView removes it.
        reloadObserver = observer
        LocationManager2.getInstance().registerObserver(observer)
        // The observer is registered before location starts, so the first result is not missed.
        LocationManager2.getInstance().locationClient.startLocation()
    }

    /**
     * 弹出定位弹窗
     */
    fun showLocatingDialog() {
        showCityDialog()

        // The flag is set before location starts, so cityObserver handles this request's result.
        locationRequested = true
        LocationManager2.getInstance().locationClient.startLocation()
    }

    /**
     * 跳转到城市选择页面
     */
    private fun showSettingsDialog() {
        ChooseAreaActivity.start(requireActivity(), 0)
    }

    fun showCityDialog() {
        if (cityDialog == null) {
            cityDialog = LocationDialog()
        }
        cityDialog?.show(requireActivity().supportFragmentManager, "")
    }

    private fun checkLocationAndLocate() {
        // Either a missing location permission or GPS being off routes the user through the tip
        // dialog instead of locating directly.
        if (!hasPermissions(*locationPermissions)
            || !isGpsEnabled()) {
            var dialog = PermissionTipDialog(requireActivity(), 3)
            dialog.listener = object : PermissionTipDialog.Listener {
                override fun onClick() {
                    with(PermissionRequester(requireActivity())) {
                        requestPermissions(*locationPermissions)
                            .subscribe {
                                // A grant alone is not enough: with GPS still off the user is sent
                                // to the city chooser.
                                if (it.granted && isGpsEnabled()) {
                                    reloadCities()
                                } else {
                                    // Both branches open the city chooser, so a denial ends the
                                    // same way with or without a rationale.
                                    if (it.shouldShowRationale) {
                                        showSettingsDialog()
                                    } else {
                                        showSettingsDialog()
                                    }
                                }
                            }
                    }
                }
            }
            dialog.show()
        } else {
            //弹出定位的弹窗
            showLocatingDialog()
        }
    }

    private fun showManualCitySelect() {
        val dialog = LocationSettingsDialog()
        dialog.listener = (object: LocationSettingsDialog.Listener {
            override fun onConfirm() {
                // The result returns to onActivityResult with request code 999, which relocates if
                // GPS is now on.
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 999)
            }

            override fun onCancel() {
                ToastUtils.showLong("请手动选择城市")
            }
        })
        dialog.show(requireActivity().supportFragmentManager, "")
    }

    fun onCityChosen(address: String, flag: Boolean) {
        cityDialog?.showLocationState(2, address)
        // Posted 100 ms later and handled by onEvent's city_select_change branch, which reloads
        // the pages from CityManager.
        mainHandler.postDelayed({
            EventBus.getDefault().post(CitySelectEvent(0, "city_select_change"))
        }, 100)
        // Reads the cities field, which the posted event refreshes only later; a non-empty list
        // also starts reloadCities, which requests location again.
        updateHeaderAddress()
    }

    // 定位失败时按网络与GPS状态提示用户
    fun startLocating() {
        // Reports a failed locate, checking network first, then GPS, and otherwise showing a plain
        // failure message.
        if (isNetworkAvailable()) {
            if (isGpsEnabled()) {
                ToastUtils.showLong("定位失败")
            } else {
                ToastUtils.showLong("请打开系统定位开关")
                // Only the GPS-off case offers the settings dialog, whose confirm comes back
                // through request code 999.
                showManualCitySelect()
            }
        } else {
            ToastUtils.showLong("请连接网络")
        }
        // Every path ends by putting the dialog into state 3.
        cityDialog?.showLocationState(3)
    }


    // 重置Toolbar背景色
    fun resetToolbarColor() {
        toolbar.setBackgroundColor(resources.getColor(R.color.weather_toolbar))
    }

    fun updateHeaderAddress() {
        // An empty list shows the error view and falls back to the app name, and no location
        // request starts.
        if(cities.size ==0){
            ll_net_error_1.visibility = View.VISIBLE
            tvHeadAddress.text = getString(R.string.app_name)?:""
        }else{
            ll_net_error_1.visibility = View.GONE
            viewpager.setOffscreenPageLimit(1)
            // Shows the district if it is non-empty, else the city if it is non-empty, else the
            // province or an empty string; for example, an empty district and a non-empty city
            // show the city.
            tvHeadAddress.text = if (!TextUtils.isEmpty(cities[0].district)) {
                cities[0].district
            } else if (!TextUtils.isEmpty(cities[0].city)) {
                cities[0].city
            } else {
                cities[0].province?: ""
            }
            // The pages change only if a later location result gets code 1 from addLocation.
            reloadCities()
        }
    }

    /**
     * 这段代码定义了一个 MyViewPagerAdapter 类，它是一个 FragmentStatePagerAdapter 类的子类。
     * 这个类的主要作用是为 ViewPager 控件提供数据，并管理 ViewPager 中每个 Fragment 的状态。
     * 具体来说，getCount() 方法返回 ViewPager 中包含的 Fragment 的数量，
     * getItem() 方法返回 ViewPager 中指定位置的 Fragment，getItemPosition() 方法返回 ViewPager 中指定 Fragment 的位置。
     * 如果返回 POSITION_NONE，则表示需要重新创建该 Fragment。
     * 这里返回 POSITION_NONE，表示每次都需要重新创建该 Fragment。
     */
    inner class MyViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getCount(): Int {
            // Read live from the outer cities field, so the page count follows its latest
            // reassignment.
            return cities.size
        }

        override fun getItem(position: Int): Fragment {
            return WeatherFragment.FACTORY.newInstance(1, cities[position])
        }

        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both LocationManager2 observers are removed with the view, since the reload observer
        // writes to this layout's views.
        LocationManager2.getInstance().deleteObserver(cityObserver)
        reloadObserver?.let { LocationManager2.getInstance().deleteObserver(it) }
        reloadObserver = null
    }

    /****************   头部toolbar属性改变开始  **********************/
    fun setToolbarVisible(visible: Boolean) {
        // true hides the toolbar and stops swiping; false shows it and allows swiping again.
        if (visible) {
            toolbar.visibility = View.GONE
            viewpager.setScroll(false)
        } else {
            toolbar.visibility = View.VISIBLE
            viewpager.setScroll(true)
        }
    }
    /**
     * Masks off the alpha byte and keeps only the RGB part of the title color, so setToolbarAlpha
     * can supply its own alpha.
     */
    private val toolbarColor = ContextCompat.getColor(App.instance.getSharedHelper().applicationContext, R.color.weather_title) and 0x00FFFFFF
    fun setToolbarAlpha(max: Int, alpha: Int) {
        val alphaValue = Math.min(max, alpha)
        val actualAlpha = if (alphaValue > max) max else alphaValue
        // Scales alpha from 0..max to 0..255 with integer division, so max must be above zero; max
        // 200 and alpha 100 give 0xFF*100/200 = 127 in the top byte, while alpha 300 is capped at
        // 200 and gives 255, fully opaque.
        toolbar.setBackgroundColor(toolbarColor or ((0xFF * actualAlpha / max) shl 24))
    }
    /**************   头部toolbar颜色改变结束  **********************/

    override fun initView() {
        // Registered here and unregistered in onDestroy; in that span this fragment receives every
        // CitySelectEvent, including its own posts.
        EventBus.getDefault().register(this)
        cities = CityManager.cityManagerList
        ClickHelper.bindClick(ll_search, object : ClickHelper.Action {
            override fun onClick() {
                showSettingsDialog()
            }
        })

        ClickHelper.bindClick(iv_error, object : ClickHelper.Action {
            override fun onClick() {
                checkLocationAndLocate()
            }
        })

        ClickHelper.bindClick(iv_add_weather, object : ClickHelper.Action {
            override fun onClick() {
                checkLocationAndLocate()
            }
        })
        LocationManager2.getInstance().registerObserver(cityObserver)

        drawerFragment = CityListFragment.Factory.newInstance(drawer_layout)
        // 锁定左侧抽屉，禁止手势滑出
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START)
        // The drawer hosts the city list fragment; with gestures locked, openCityDrawer is what
        // opens it.
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.drawer, drawerFragment!!).commit()

        // 设置监听抽屉关闭，处理选择的城市
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerClosed(drawerView: View) {
                val selectCities = CityManager.cityManagerList
                // A closed drawer triggers a page rebuild only when the list fragment confirmed a
                // choice or no cities remain.
                if (drawerFragment!!.confirmed!! || selectCities.isEmpty()) {
                    val city = selectCities.firstOrNull { it.isDefault }
                    drawerFragment!!.handler.postDelayed({
                        EventBus.getDefault().post(CitySelectEvent(0, "city_select_change"))
                    }, 100)
                }
                // Both flags are reset on every close, so the next opening starts fresh.
                drawerFragment!!.switching = false
                drawerFragment!!.confirmed = false
            }

            override fun onDrawerOpened(drawerView: View) {
                drawerFragment?.refreshRecycler()
            }
        })

        viewpagerAdapter = MyViewPagerAdapter(childFragmentManager)
        viewpager.adapter = viewpagerAdapter
        indicator.setViewPager(viewpager)
        updateIndicatorVisibility()
        // An empty list shows the error view and hides the toolbar; otherwise the header shows the
        // first city and a location refresh starts.
        if(cities.size == 0){
            ll_net_error_1.visibility = View.VISIBLE
            toolbar.visibility = View.GONE
        }else{
            toolbar.visibility = View.VISIBLE
            ll_net_error_1.visibility = View.GONE
            viewpager.setOffscreenPageLimit(1)
            tvHeadAddress.text = if (!TextUtils.isEmpty(cities[0].district)) {
                cities[0].district
            } else if (!TextUtils.isEmpty(cities[0].city)) {
                cities[0].city
            } else {
                cities[0].province?: ""
            }
            reloadCities()
        }
        // The indicator redraws its dots whenever notifyDataSetChanged runs.
        viewpagerAdapter.registerDataSetObserver(indicator.dataSetObserver)

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Kept so openCityDrawer can preselect the city shown on this page.
                currentIndex = position
                tvHeadAddress.text = if (!TextUtils.isEmpty(cities[position].district)) {
                    cities[position].district
                } else if (!TextUtils.isEmpty(cities[position].city)) {
                    cities[position].city
                } else {
                    cities[position].province?: ""
                }
                // Posts the page's cityId with the "up" tag; onEvent has no branch for it, so this
                // fragment ignores its own post.
                EventBus.getDefault().post(CitySelectEvent(cities[position].cityId, "up"))
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // 点击首页的添加地址按钮，打开省市列表
        ClickHelper.bindClick(ivHomeAddAddress, object : ClickHelper.Action {
            override fun onClick() {
                openCityDrawer()
            }
        })
        // 点击地址更改对应城市，打开省市列表
        ClickHelper.bindClick(llAddress, object : ClickHelper.Action {
            override fun onClick() {
                openCityDrawer()
            }
        })
    }

    override fun initData() {
    }

    // 打开左侧省市列表选择抽屉
    private fun openCityDrawer() {
        // 根据当前viewpager选中的位置选中省市列表的城市
        cities?.let {
            // Guards against currentIndex pointing past a list that has since shrunk.
            if (it.size > currentIndex) {
                CityManager.setCurrentCity(cities[currentIndex], true)
            }
        }
        drawer_layout?.openDrawer(Gravity.LEFT, true)
    }


    // 监听选择省市后的变化，改变天气页面相关数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CitySelectEvent) {
        when (event.login) {
            "scrollDown" -> {
                toolbar.setBackgroundColor(Color.parseColor("#3E92FF"))
            }
            "scrollUp" -> {
                toolbar.setBackgroundColor(Color.TRANSPARENT)
            }
            "city_select" -> { // 表示省市列表选择中的
                val code = event.code
                Log.i("HomeFragment", "===" + code)
                cities = CityManager.cityManagerList
                toolbar.visibility = View.VISIBLE
                viewpagerAdapter.notifyDataSetChanged()
                viewpager.setOffscreenPageLimit(1)
                // Stays 0 when no cityId matches, so the header then shows the first city.
                var indexxx = 0
                for (i in cities) {
                    if (i.cityId == code) {
                        indexxx = cities.indexOf(i)
                        viewpager.setCurrentItem(indexxx, false)
                        toolbar.setBackgroundColor(resources.getColor(R.color.weather_toolbar))
                        Log.i("HomeFragment", "===" + "to" + cities.indexOf(i))
                    }
                }
                tvHeadAddress.text = if (!TextUtils.isEmpty(cities[indexxx].district)) {
                    cities[indexxx].district
                } else if (!TextUtils.isEmpty(cities[indexxx].city)) {
                    cities[indexxx].city
                } else {
                    cities[indexxx].province?: ""
                }
                updateIndicatorVisibility()
            }
            "city_select_change" -> { // 表示省市列表选择变化的
                Log.i("HomeFragment", "===" + "city_select_change")
                cities = CityManager.cityManagerList
                // An empty list still notifies the adapter so every page is removed, then shows
                // the error view and hides the toolbar and indicator.
                if (cities.isEmpty()) {
                    viewpagerAdapter.notifyDataSetChanged()
                    ll_net_error_1.visibility = View.VISIBLE
                    toolbar.visibility = View.GONE
                    updateIndicatorVisibility()
                    return
                }
                toolbar.visibility = View.VISIBLE
                viewpagerAdapter.notifyDataSetChanged()
                viewpager.setOffscreenPageLimit(1)
                // Jumps to page 0 before setting the header, so the header and the visible page
                // match.
                viewpager.currentItem = 0
                //先回复第一个pg，再来改变头部地址
                tvHeadAddress.text = if (!TextUtils.isEmpty(cities[0].district)) {
                    cities[0].district
                } else if (!TextUtils.isEmpty(cities[0].city)) {
                    cities[0].city
                } else {
                    cities[0].province?: ""
                }
                updateIndicatorVisibility()
            }
            else -> {

            }
        }
    }

    // 回收eventbus
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
