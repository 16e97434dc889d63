/*
 * Shows the default cities in a three-column grid and adds a tapped one to CityManager. A tap must
 * pass a 2-second debounce, a 10-city cap and a duplicate check by code. On success it posts a
 * CitySelectEvent 100 ms later through the main-thread handler, then finishes the screen or
 * returns to MainActivity depending on from. onDestroy clears that handler.
 */
package com.weather.app.ui.adapter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.city.data.CityManager
import app.city.data.DensityUtils
import app.city.data.StringUtils
import app.city.data.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.core.weather.AddressManagerBean as City
import com.obvivik.weather.CitySelectEvent
import com.lanretec.oksd.MainActivity
import com.lanretec.oksd.xcsd.LazyFragment
import com.ui.widget.SpaceItemDecoration
import com.ys.clear.yjwjgl.R
import org.greenrobot.eventbus.EventBus

class HotCityFragment : LazyFragment() {
    /**
     * Set by the caller; a value of 3 makes a successful add only finish the host activity instead
     * of launching MainActivity.
     */
    var from = 0
    private var clicking = false
    private var lastClickTime: Long = 0
    /**
     * Bound to the main looper, so the delayed event post runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    val hotCityAdapter: HotCityAdapter by lazy { HotCityAdapter(R.layout.item_hot_city) }
    override fun getLayoutId(): Int {
        return R.layout.alarm_hot_city
    }

    override fun initView() {}
    override fun initData() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(8f)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = hotCityAdapter
        hotCityAdapter.setOnItemClickListener(
            OnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                if (clicking) return@OnItemClickListener
                clicking = true
                // Taps within 2000 ms of the last accepted one are ignored: a tap at 10,000 then
                // one at 11,500 gives 1,500 and is dropped.
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    clicking = false
                    return@OnItemClickListener
                }
                // Set before the limit and duplicate checks, so a rejected tap also starts a new
                // 2-second window.
                lastClickTime = System.currentTimeMillis()
                clicking = false
                val city = adapter.data[position] as City
                // 最多只能添加10个城市
                val cities = CityManager.cityManagerList
                // Checks the size before adding, so a full list of 10 is rejected here without
                // calling addCity.
                if (cities.size == 10) {
                    ToastUtils.showLong("最多只能添加10个城市")
                    return@OnItemClickListener
                }
                var bool = false
                for (bean in cities) {
                    if (TextUtils.equals(city.code, bean.code)) {
                        bool = true
                    }
                }
                // 当前城市已存在
                if (bool) {
                    ToastUtils.showLong("当前城市已存在")
                    return@OnItemClickListener
                }
                if (CityManager.addCity(city)) {
                    // 刷新数据
                    handler.postDelayed(
                        { EventBus.getDefault().post(CitySelectEvent(city.cityId, "city_select")) },
                        100
                    )
                    if (from == 3) {
                        activity?.finish()
                    } else {
                        // 回到主页
                        val intent = Intent(activity, MainActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        activity?.finish()
                    }
                } else {
                    // A false result from addCity shows the same 10-city message.
                    ToastUtils.showLong("最多只能添加10个城市")
                }
            }
        )
        val mList = CityManager.getDefaultCities()
        // With a null or empty list the adapter keeps its current data.
        if (mList != null && mList.size > 0) {
            hotCityAdapter.setList(mList)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback, including a delayed event post that has not
        // run yet.
        handler.removeCallbacksAndMessages(null)
    }

    class HotCityAdapter(layoutResId: Int) :
        BaseQuickAdapter<City, BaseViewHolder>(layoutResId) {
        override fun convert(holder: BaseViewHolder, item: City) {
            if (!StringUtils.isEmpty(item.city)) {
                // Names longer than 5 characters show only their first two, so a 7-character name
                // shows characters 0 and 1 while a 5-character name shows in full; an empty name
                // leaves the text unset.
                if (item.city!!.length > 5) {
                    holder.setText(R.id.tvCity, item.city!!.substring(0, 2))
                } else {
                    holder.setText(R.id.tvCity, item.city)
                }
            }
            holder.getView<TextView>(R.id.tvCity).isSelected =
                !TextUtils.isEmpty(CityManager.getAddressByCode(item.code))
        }
    }
}
