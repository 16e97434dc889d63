/*
 * Shows the saved city list from CityManager in a swipe-enabled RecyclerView and lets the user
 * pick, delete, reorder or make a city the default. Clicks inside a row are routed by view id:
 * deletes and default changes go through CityManager and then reload the list, while picking a
 * city posts a delayed event through mainHandler and closes the screen. The edit button switches
 * the adapter into manager mode and turns on long-press drag, and each drag step is written back
 * with CityManager.saveCities. On back, editMode, the list contents and cityDeleted decide which
 * delayed notification is posted before finishing, and onDestroy clears the handler's queue.
 */
package com.lanretec.oksd.qwal.cxzx

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.city.data.CityManager
import app.city.data.ClickHelper
import app.city.data.ToastUtils
import app.util2.loadGGNative
import com.weather.app.ui.adapter.ChooseAreaActivity
import com.weather.app.ui.adapter.CityIdEventPoster
import com.weather.app.ui.adapter.CityWeatherAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.core.weather.AddressManagerBean as CityInfo
import com.lanretec.oksd.xcsd.ViewModelActivity
import com.umeng.analytics.MobclickAgent
import com.weather.repository.WeatherRepository
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.ys.clear.yjwjgl.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * 城市管理Activity
 */
class CityManageActivity : ViewModelActivity<WeatherRepository>() {

    /**
     * Created on first access; this one instance is both attached to the RecyclerView and filled
     * by loadCities, and its data list is what the drag handler swaps and saves.
     */
    private val cityAdapter: CityWeatherAdapter by lazy {
        CityWeatherAdapter()
    }

    // 防止重复点击
    var isItemClicking = false

    // 切换城市成功后为 true，返回时通知默认城市
    var cityDeleted = false

    // 编辑模式
    private var editMode: Boolean? = false

    /**
     * Main-looper handler that carries every delayed post from this screen, so onDestroy can drop
     * them all with one call.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun createViewModel(): WeatherRepository {
        return getViewModel(WeatherRepository::class, null, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_city_select
    }

    override fun initListeners() {
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rlTop = findViewById<LinearLayout>(R.id.ll_top)
        // Native content is loaded into the top bar container before the list is set up.
        loadGGNative(rlTop)

        // The screen starts in view mode with add and edit shown and finish hidden; the edit and
        // finish handlers below always toggle these three buttons together.
        findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.tv_edit).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_finish).visibility = View.GONE

        findViewById<SwipeRecyclerView>(R.id.recycler_city).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.recycler_city).adapter = cityAdapter

        // Row add and remove animations are slowed to 1000 ms each.
        val mDefaultItemAnimator = DefaultItemAnimator()
        mDefaultItemAnimator.addDuration = 1000
        mDefaultItemAnimator.removeDuration = 1000
        findViewById<SwipeRecyclerView>(R.id.recycler_city).itemAnimator = mDefaultItemAnimator

        // 列表头部布局
        cityAdapter.addHeaderView(layoutInflater.inflate(R.layout.layout_city_select_header, null))

        // 设置子控件点击事件监听器
        cityAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The position given here indexes adapter.data directly, and each entry is cast to
                // the aliased CityInfo type.
                val city = adapter.data[position] as CityInfo
                when (view.id) {
                    // 删除城市
                    R.id.ib_delete -> {
                        // Location and default cities are refused before the size check, so a list
                        // of one city is never emptied; the list is reloaded only when
                        // CityManager.removeCity returns true.
                        if (city.isLocation) {
                            ToastUtils.showLong("不能删除定位城市")
                            return
                        }
                        if (city.isDefault) {
                            ToastUtils.showLong("不能删除默认城市")
                            return
                        }
                        if (CityManager.cityManagerList.size == 1) {
                            ToastUtils.showLong("城市不能为空")
                            return
                        }
                        if (CityManager.removeCity(city)) {
                            loadCities()
                        }
                    }

                    // 使用该城市
                    R.id.ll_layout -> {
                        // Picks are ignored in manager mode and while an earlier pick is pending;
                        // the flag is not cleared here because the activity finishes right after.
                        if (cityAdapter.isManager) return
                        if (isItemClicking) return
                        isItemClicking = true
                        // The chosen city is wrapped in an AtomicReference and posted after 100
                        // ms, so it runs on the main looper after finish() has been requested.
                        mainHandler.postDelayed(CityIdEventPoster(AtomicReference<CityInfo?>(city)), 100)
                        finish()
                    }

                    // 切换城市
                    R.id.tv_default -> {
                        // On success cityDeleted is set, which makes onBackPressed post the new
                        // default city instead of the generic change event.
                        if (CityManager.setDefaultCity(city)) {
                            cityDeleted = true
                            loadCities()
                        }
                    }

                }
            }
        })

        findViewById<SwipeRecyclerView>(R.id.recycler_city).setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(holder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {

                // Both holders are force-unwrapped, so a null holder or target throws.
                val fromPosition = holder!!.adapterPosition
                val toPosition = target!!.adapterPosition
                // 第一个城市不能移动
                if (fromPosition != 0 && toPosition != 0) {
                    Collections.swap(cityAdapter.data, fromPosition - cityAdapter.headerLayoutCount, toPosition - cityAdapter.headerLayoutCount)
                    // The swapped list is saved on every move step, and the adapter is then
                    // notified with the unshifted positions; returning false rejects the move.
                    CityManager.saveCities(cityAdapter.data)

                    cityAdapter.notifyItemMoved(fromPosition, toPosition)
                    return true
                }
                return false
            }

            // Swipe dismiss is not handled.
            override fun onItemDismiss(holder: RecyclerView.ViewHolder?) {
            }

        })

        ClickHelper.bindClick(findViewById<ImageButton>(R.id.ibn_back), object :ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickHelper.bindClick(findViewById<LinearLayout>(R.id.ll_search), object : ClickHelper.Action {
            override fun onClick() {
                // Both the search bar and the add button open ChooseAreaActivity with argument 1
                // and close this screen; the add path also logs an analytics event first.
                ChooseAreaActivity.start(this@CityManageActivity, 1)
                finish()
            }
        })

        ClickHelper.bindClick(findViewById<ImageView>(R.id.btn_add), object : ClickHelper.Action {
            override fun onClick() {
                MobclickAgent.onEvent(this@CityManageActivity, "wxtq_tjcs")
                ChooseAreaActivity.start(this@CityManageActivity, 1)
                finish()
            }
        })

        ClickHelper.bindClick(findViewById<ImageView>(R.id.tv_edit), object : ClickHelper.Action {
            override fun onClick() {
                MobclickAgent.onEvent(this@CityManageActivity, "wxtq_bjcs")
                // editMode is set here and read by onBackPressed; the finish button below leaves
                // it unchanged.
                editMode = true
                cityAdapter.isManager = true
                cityAdapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.btn_add).visibility = View.GONE
                findViewById<ImageView>(R.id.tv_edit).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_finish).visibility = View.VISIBLE
                findViewById<SwipeRecyclerView>(R.id.recycler_city).isLongPressDragEnabled = true
            }
        })

        ClickHelper.bindClick(findViewById<ImageView>(R.id.btn_finish), object : ClickHelper.Action {
            override fun onClick() {
                // Returns the adapter and the buttons to view mode and turns drag off again.
                cityAdapter.isManager = false
                cityAdapter.notifyDataSetChanged()
                findViewById<ImageView>(R.id.btn_add).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.tv_edit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_finish).visibility = View.GONE
                findViewById<SwipeRecyclerView>(R.id.recycler_city).isLongPressDragEnabled = false
            }
        })

        // 加载城市列表
        loadCities()
    }

    /**
     * Replaces the adapter data with CityManager's current list; it is called at start and after
     * each successful delete or default change.
     */
    private fun loadCities() {
        cityAdapter.setList(CityManager.cityManagerList)
    }

    override fun onBackPressed() {
        val cities = CityManager.cityManagerList
        // A notification is posted only if edit mode was entered or no cities remain; otherwise
        // the screen just finishes. editMode is only ever set to false or true, so the !! does not
        // throw here.
        if (this.editMode!! || cities.isEmpty()) {
            val defaultCity = cities.firstOrNull { city ->
                city.isDefault == true
            }
            // When the default was changed and the default city has a non-zero cityId, that city
            // is posted. A missing default or an id of 0 falls back to CityChangedNotifier, which
            // is also used when no default change happened.
            if (cityDeleted) {
                if (defaultCity != null && defaultCity.cityId != 0) {
                    mainHandler.postDelayed(CityIdEventPoster(AtomicReference<CityInfo?>(defaultCity)), 100)
                } else {
                    mainHandler.postDelayed(CityChangedNotifier, 100)
                }
            } else {
                // 通知城市选择变化
                mainHandler.postDelayed(CityChangedNotifier, 100)
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on mainHandler, including the
        // delayed city posts queued by picks and back presses.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
