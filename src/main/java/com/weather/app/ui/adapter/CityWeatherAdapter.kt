/*
 * Binds city weather entries to rows of item_city_manage and switches each row between an edit
 * layout and a normal weather layout based on isManager. The delete button, default label and row
 * layout are registered as child click views so the host can handle taps on them. Each row shows a
 * place name, a location marker, an icon picked by data type, a weather range, and selected states
 * for the current and default city. Since convert reads isManager at bind time, a change only
 * shows on rows bound afterwards.
 */
package com.weather.app.ui.adapter

import com.ys.clear.yjwjgl.R
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.city.data.LogUtils
import app.city.data.WeatherInfoMapper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.core.weather.AddressManagerBean as CityWeatherItem

class CityWeatherAdapter : BaseQuickAdapter<CityWeatherItem, BaseViewHolder>(R.layout.item_city_manage) {

    //是否处于编辑模式
    var isManager: Boolean = false

    /**
     * Ids registered here are the ones the base adapter reports through its child click callback.
     */
    init {
        addChildClickViewIds(R.id.ib_delete)
        addChildClickViewIds(R.id.tv_default)
        addChildClickViewIds(R.id.ll_layout)
    }

    override fun convert(viewHolder: BaseViewHolder, item: CityWeatherItem) {
        // Edit mode shows the delete and default controls, hides the icon and description, and
        // disables the row layout. Normal mode does the reverse.
        if (isManager){
            viewHolder.getView<ImageButton>(R.id.ib_delete).visibility = View.VISIBLE
            viewHolder.getView<TextView>(R.id.tv_default).visibility = View.VISIBLE
            viewHolder.getView<ImageView>(R.id.iv_icon).visibility = View.GONE
            viewHolder.getView<TextView>(R.id.tv_weather_desc).visibility = View.GONE
            viewHolder.getView<LinearLayout>(R.id.ll_layout).setEnabled(false)
               } else {
            viewHolder.getView<ImageButton>(R.id.ib_delete).visibility = View.GONE
            viewHolder.getView<TextView>(R.id.tv_default).visibility = View.GONE
            viewHolder.getView<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            viewHolder.getView<TextView>(R.id.tv_weather_desc).visibility = View.VISIBLE
            viewHolder.getView<LinearLayout>(R.id.ll_layout).setEnabled(true)

        }
        // The first non-empty of district, city and province is used. For example, an empty
        // district with city "A" shows "A", and null for all three shows "".
        val cityName: String = if (!TextUtils.isEmpty(item.district)) {
            item.district ?: ""
        } else if (!TextUtils.isEmpty(item.city)) {
            item.city ?: ""
        } else {
            item.province ?: ""
        }
        viewHolder.getView<TextView>(R.id.tv_city_name).text = cityName
        viewHolder.getView<ImageView>(R.id.iv_location).visibility =
            if (item.isLocation) View.VISIBLE else View.GONE
        LogUtils.logLong("city mangaer " + item.iconId)
        LogUtils.logLong("city mangaer type " + item.type)
        //按数据来源类型选择天气图标
        when (item.type) {
            1 -> {
                viewHolder.setImageResource(
                    R.id.iv_icon,
                    WeatherInfoMapper.weatherIconRes(item.iconId)
                )
            }
            2 -> {
                viewHolder.setImageResource(
                    R.id.iv_icon,
                    WeatherInfoMapper.hfIconRes(item.iconId)
                )
            }

        }

        viewHolder.getView<TextView>(R.id.tv_weather_desc).text =
            item.weatherRange ?: ""
        // The row is marked selected for the city currently shown, and the label for the default
        // city.
        viewHolder.getView<RelativeLayout>(R.id.rl_item).isSelected = item.isCurrentShow
        viewHolder.getView<TextView>(R.id.tv_default).isSelected = item.isDefault
        viewHolder.getView<TextView>(R.id.tv_default).text =
            if (item.isDefault) "已为默认城市" else "设为默认城市"

    }


}
