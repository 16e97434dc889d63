/*
 * Drives a three-level province, city and district picker shown in a three-column grid. Its level
 * is held in currentProvince and selectedCity. Each item tap goes down one level, and the back
 * button goes up one. A tap at district level checks the 10-city limit and duplicates, then saves
 * the city through CityManager. It then schedules a CitySelectEvent, starts MainActivity and
 * finishes the host activity.
 */
package com.weather.app.ui.adapter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.city.data.CityManager
import app.city.data.ClickHelper
import app.city.data.DensityUtils
import app.city.data.ToastUtils
import com.core.weather.AddressManagerBean
import com.obvivik.weather.CitySelectEvent
import com.obvivik.weather.UserInfo
import com.lanretec.oksd.MainActivity
import com.lanretec.oksd.xcsd.LazyFragment
import com.ui.widget.SpaceItemDecoration
import com.ys.clear.yjwjgl.R
import kotlinx.android.synthetic.main.fragment_city_select.*
import org.greenrobot.eventbus.EventBus

class CitySelectFragment : LazyFragment() {
    private val cityAdapter by lazy { NicknameAdapter(R.layout.item_area_select) }
    private var lastClickTime = 0L
    private var isProcessing = false
    /**
     * Null while provinces are listed; set once a province is tapped, which puts the grid at city
     * level.
     */
    private var currentProvince: UserInfo? = null
    /**
     * Non-null only at district level; the branches in the click listener and in goBackUpOneLevel
     * choose their level from these two fields.
     */
    private var selectedCity: UserInfo? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun initView() {

    }

    override fun initData() {
        // Both start hidden because the first screen is the province list, matching what
        // updateAddressInfo does when currentProvince is null.
        tvAddressInfo.visibility = View.GONE
        tvGoBackUpOneLevel.visibility = View.GONE
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(6f)))
        recyclerView.adapter = cityAdapter
        // 设置点击事件
        cityAdapter.setOnItemClickListener { adapter, view, position ->
            if (isProcessing) return@setOnItemClickListener
            // isProcessing is set and cleared within the same call, so lastClickTime does the
            // filtering. With an accepted tap at 5000 ms, a tap at 5600 ms is ignored without
            // moving lastClickTime, and a tap at 6100 ms is accepted.
            isProcessing = true
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                isProcessing = false
                return@setOnItemClickListener
            }
            lastClickTime = System.currentTimeMillis()
            isProcessing = false
            val userInfo = adapter.data[position] as UserInfo
            if (currentProvince == null) {  // 点击了省份，进入地区
                enterRegion(userInfo)
            } else { // 点击了地区
                if (selectedCity == null) {
                    selectCity(userInfo)
                } else {
                    val selectedCities = CityManager.cityManagerList
                    // The limit only triggers at exactly 10 saved cities.
                    if (selectedCities.size == 10) {
                        ToastUtils.showLong("最多只能添加10个城市")
                        return@setOnItemClickListener
                    }
                    var isExited = false
                    // A tapped item counts as a duplicate when its code matches the code of any
                    // saved city.
                    for (cityItem in selectedCities) {
                        if (TextUtils.equals(userInfo.code, cityItem.code)) {
                            isExited = true
                        }
                    }
                    if (isExited) {
                        ToastUtils.showLong("当前城市已存在")
                        return@setOnItemClickListener
                    }
                    // 是县，点击了县级市
                    val cityItem = AddressManagerBean(selectedCity!!.name!!, userInfo.code!!).apply {
                        this.province = currentProvince!!.name
                        this.district = userInfo.name!!
                    }
                    // 如果成功添加了城市，再发送事件
                    if (CityManager.addCity(cityItem)) {
                        // The handler runs this on the main looper 100 ms later, after the
                        // activity switch below has been started.
                        mainHandler.postDelayed(object : Runnable {
                            override fun run() {
                                val eventCode = "city_select"
                                EventBus.getDefault().post(CitySelectEvent(cityItem.cityId, eventCode))
                            }
                        }, 100)
                        // 启动应用
                        val intent = Intent(activity, MainActivity::class.java).apply {
                            // 清除其他Activity（特别是选择城市界面）
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        startActivity(intent)
                        activity?.finish() // 结束当前 Activity
                    } else {
                        // A false result from addCity shows the same limit message as the check
                        // above.
                        ToastUtils.showLong("最多只能添加10个城市")
                    }
                }
            }
        }
        // 返回上一级
        ClickHelper.bindClick(tvGoBackUpOneLevel, object : ClickHelper.Action {
            override fun onClick() {
                goBackUpOneLevel()
            }
        }, 1L)
        // 加载省份列表
        loadProvinceList()
    }

    private fun goBackUpOneLevel() {
        Log.i("LocationUtils", (currentProvince!!.name ?: "").toString())
        // The back button is only visible when currentProvince is set, so only that state reaches
        // this method.
        if (currentProvince == null) {
            return
        }
        if (selectedCity != null) {
            selectedCity = null
            // Rerunning enterRegion reloads the province's city list and resets the header to that
            // level.
            enterRegion(currentProvince!!)
        } else {
            if (currentProvince != null) {
                currentProvince = null
                loadProvinceList()
            }
        }
    }

    /**
     * 更新AddressInfo
     */
    private fun updateAddressInfo() {
        if (currentProvince == null) {
            // 隐藏地址信息和返回按钮
            tvAddressInfo.visibility = View.GONE
            tvGoBackUpOneLevel.visibility = View.GONE
        } else {
            // 显示地址信息和返回按钮
            tvAddressInfo.visibility = View.VISIBLE
            tvGoBackUpOneLevel.visibility = View.VISIBLE
            // The text reads as the province name, then "、", then the city name, which is empty at
            // city level. For example, a province "P" with no city selected shows "P、".
            val text = "${currentProvince?.name ?: ""}、${selectedCity?.name ?: ""}"
            tvAddressInfo.text = text
        }
    }

    /**
     * 选择县级市
     */
    private fun selectCity(userInfo: UserInfo) {
        // 获取当前选中县的地区列表
        val districts = CityManager.getAreaListByCode(userInfo.code!!)
        // The district list is fetched before the state changes. The next tap then takes the
        // add-city branch.
        selectedCity = userInfo
        // 更新适配器数据
        cityAdapter.setList(districts)
        // 更新标题显示
        updateAddressInfo()
    }

    /**
     * 加载省份列表
     */
    private fun loadProvinceList() {

        // Called after currentProvince is cleared, so updateAddressInfo hides the header and back
        // button.
        val provinces = CityManager.getProvinces()
        cityAdapter.setList(provinces)
        updateAddressInfo()
    }

    /**
     * 进入地区层级
     */
    private fun enterRegion(userInfo: UserInfo) {
        // 获取当前选中省份的地区列表
        val districts = CityManager.getCityListByCode(userInfo.code!!)
        // Back navigation also calls this method, passing the current province to rebuild its city
        // list.
        currentProvince = userInfo
        // 更新适配器数据
        cityAdapter.setList(districts)
        // 更新标题显示
        updateAddressInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_city_select
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
