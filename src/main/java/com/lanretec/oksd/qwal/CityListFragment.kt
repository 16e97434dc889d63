/*
 * Shows the saved cities in a swipeable, reorderable list and sends each deletion, reorder,
 * default-city change and selection to CityManager. setupRecycler wires up the swipe menu,
 * child-click handlers, drag listener and add button, then calls reloadCities to load
 * CityManager.cityManagerList into the adapter. After every successful change, reloadCities runs
 * again so the list shows the manager's current state. The drawer given to newInstance is kept in
 * the companion and closed before a city is picked or added.
 */
package com.lanretec.oksd.qwal

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.city.data.CityManager
import app.city.data.ClickHelper
import app.city.data.DensityUtils
import app.city.data.ToastUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.core.weather.AddressManagerBean as CityModel
import com.weather.app.ui.adapter.ChooseAreaActivity
import com.weather.app.ui.adapter.CityWeatherAdapter2 as CityAdapter
import com.lanretec.oksd.xcsd.LazyFragment
import com.ui.widget.SpaceItemDecoration
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.ys.clear.yjwjgl.R
import java.util.Collections
import kotlinx.android.synthetic.main.fragment_city_list.*

class CityListFragment : LazyFragment() {

    // Created on first use and reused when refreshRecycler calls setupRecycler again, so the data
    // and listeners stay on one adapter.
    private val adapterLazy by lazy { CityAdapter() }
    // Main-looper handler for delayed city selection; onDestroyView removes its pending callbacks
    // so none run after the view is gone.
    val handler = Handler(Looper.getMainLooper())
    var confirmed : Boolean? = false
    // Set on a city tap to block a second queued selection; nothing in this class resets it.
    var switching = false

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared drawer reference only when the activity is finishing, so a fragment
        // destroyed while its activity lives on leaves it in place.
        if (activity?.isFinishing == true) drawerLayout = null
    }

    override fun initData() {
        recycler_city.addItemDecoration(
            SpaceItemDecoration(DensityUtils.dpToPx(8f))
        )
        setupRecycler()
    }

    private fun setupRecycler() {
        recycler_city.layoutManager = LinearLayoutManager(requireContext())
        // The swipe-menu creator and menu-click listener are set while no adapter is attached, and
        // the adapter is attached again below.
        recycler_city.adapter = null
        recycler_city.setSwipeMenuCreator(SwipeMenuCreator { swipeLeftMenu: SwipeMenu?, swipeRightMenu: SwipeMenu?, position: Int ->
            MobclickAgent.onEvent(activity, "deleteBill")
            val deleteItem = SwipeMenuItem(activity).apply {
                setBackground(R.drawable.city_swipe_delete)
                setText("删除")
                setTextSize(12)
                setTextTypeface(Typeface.DEFAULT_BOLD)
                setTextColor(resources.getColor(R.color.city_swipe_text))
                setWidth(DensityUtils.dpToPx(36f))
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // The creator runs for each row and gives only the right side a single delete item.
            swipeRightMenu!!.addMenuItem(deleteItem)
        })
        recycler_city.setOnItemMenuClickListener { menuBridge: SwipeMenuBridge, position: Int ->
            menuBridge.closeMenu()
            // position indexes the adapter's data, which reloadCities fills from
            // CityManager.cityManagerList.
            val cityItem = adapterLazy.data[position] as CityModel
            // The location city and the last remaining city are refused with a toast, so swiping
            // can never empty the list.
            if (cityItem.isLocation) {
                ToastUtils.showShort("不能删除定位城市")
                return@setOnItemMenuClickListener
            }
            if (CityManager.cityManagerList.size == 1) {
                ToastUtils.showShort("城市不能为空")
                return@setOnItemMenuClickListener
            }
            if (CityManager.removeCity(cityItem)) {
                reloadCities()
                handler.postDelayed({ }, 100)
            }
        }
        recycler_city.adapter = adapterLazy
        // Adds and removes animate over 1000 ms each.
        recycler_city.itemAnimator = DefaultItemAnimator().apply {
            addDuration = 1000
            removeDuration = 1000
        }
        adapterLazy.apply {
            animationEnable = false
            notifyDataSetChanged()
            // Shown whenever setList receives an empty list.
            setEmptyView(R.layout.layout_city_empty)
            setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->

                val cityItem = adapter.data[position] as CityModel

                when (view.id) {
                    R.id.iv_delete -> {
                        if (cityItem.isLocation) {
                            ToastUtils.showShort("不能删除定位城市")
                            return@OnItemChildClickListener
                        }
                        if (CityManager.cityManagerList.size == 1) {
                            ToastUtils.showShort("城市不能为空")
                            return@OnItemChildClickListener
                        }
                        if (CityManager.removeCity(cityItem)) {
                            reloadCities()
                        }
                    }
                    // Ignored while the adapter is disabled or a selection is already pending;
                    // otherwise CitySelectTask runs 100 ms later and the drawer closes at once.
                    R.id.ictxnp -> {
                        if (adapterLazy.disabled) {
                            return@OnItemChildClickListener
                        }
                        if (switching) return@OnItemChildClickListener
                        switching = true
                        handler.postDelayed(CitySelectTask(cityItem), 100)
                        drawerLayout?.closeDrawers()
                    }
                    R.id.tv_confirm -> {
                        // The list reloads only when setDefaultCity reports success.
                        if (CityManager.setDefaultCity(cityItem)) {
                            onSwitchingChanged(true)
                            reloadCities()
                        }
                    }
                }
            })
        }

        recycler_city.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                val fromPosition = srcHolder!!.adapterPosition
                val toPosition = targetHolder!!.adapterPosition
                // 第一项固定，不允许被交换
                if (fromPosition == 0 || toPosition == 0) {
                    return false
                }
                // Swaps the adapter's list first, then saves it, then notifies, so the saved order
                // and the display match; a drag from 2 to 3 swaps exactly those two entries.
                Collections.swap(adapterLazy.data, fromPosition, toPosition)
                CityManager.saveCities(adapterLazy.data)
                adapterLazy.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                // Swipe-to-dismiss does nothing; rows are removed only through the menu or the
                // delete icon.
                return
            }
        })

        ClickHelper.bindClick(btn_add, object : ClickHelper.Action {
            override fun onClick() {
                MobclickAgent.onEvent(requireContext(), "wxtq_tjcs")
                drawerLayout?.closeDrawers()
                ChooseAreaActivity.start(requireContext(), 1)
            }
        })

        // Initial fill after all listeners are attached.
        reloadCities()
    }

    private fun reloadCities() {
        val cities = CityManager.cityManagerList
        // Replaces the adapter's data with the manager's current list.
        adapterLazy.setList(cities)

    }

    override fun getLayoutId() = R.layout.fragment_city_list

    override fun initView() {

    }

    fun onSwitchingChanged(switching: Boolean) {
    }

    // Rewires every listener; the item decoration is added only in initData, so it is not
    // duplicated here.
    fun refreshRecycler() {
        setupRecycler()
    }

    companion object Factory {
        /**
         * Held in the companion and shared by every instance, so the most recent newInstance call
         * decides which drawer gets closed.
         */
        private var drawerLayout: DrawerLayout? = null
        fun newInstance(drawerLayout: DrawerLayout?): CityListFragment {
            Factory.drawerLayout = drawerLayout
            return CityListFragment()
        }
    }
}
