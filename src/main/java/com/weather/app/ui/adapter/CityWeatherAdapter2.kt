/*
 * Fills one city row of a list: whether its button is enabled, the most specific place name, a
 * weather icon chosen by the item's type, the temperature range, the weather status, an
 * air-quality label with its background, the temperature with a degree sign, and the location
 * marker. The click view registered in init sends taps to the adapter's child-click listener. The
 * disabled flag is read only while a row binds.
 */
package com.weather.app.ui.adapter

import com.ys.clear.yjwjgl.R
import android.text.TextUtils
import android.widget.TextView

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.core.weather.AddressManagerBean as CityWeather

import app.city.data.LogUtils
import app.city.data.WeatherInfoMapper

class CityWeatherAdapter2 : BaseQuickAdapter<CityWeather, BaseViewHolder>(R.layout.kefwjfsd) {
    /**
     * A change takes effect only on rows bound afterwards, so the host must refresh the list for
     * it to show on rows already visible.
     */
    var disabled = false

    init {
        // Taps on this view go to the child-click listener instead of the whole-row click.
        addChildClickViewIds(R.id.ictxnp)
    }

    override fun convert(holder: BaseViewHolder, item: CityWeather) {
        if (disabled) {
            // Both branches set the state because the row view may be reused and still hold the
            // previous item's setting.
            holder.getView<View>(R.id.ictxnp).isEnabled = false
        } else {
            holder.getView<View>(R.id.ictxnp).isEnabled = true
        }
        // Shows the most specific place name that is available
        holder.getView<TextView>(R.id.jksud).text =
            if (!TextUtils.isEmpty(item.district)) {
                item.district
            } else if (!TextUtils.isEmpty(item.city)) {
                item.city
            } else {
                item.province ?: ""
            }
        LogUtils.logLong("city mangaer " + item.iconId)
        LogUtils.logLong("city mangaer type " + item.type)
        // Type 1 maps iconId through hfIconRes and type 2 through weatherIconRes; any other type
        // sets no image here.
        when (item.type) {
            1 -> {
                holder.setImageResource(R.id.aenru, WeatherInfoMapper.hfIconRes(item.iconId))
            }
            2 -> {
                holder.setImageResource(R.id.aenru, WeatherInfoMapper.weatherIconRes(item.iconId))

            }
        }
        holder.getView<TextView>(R.id.jhtyrje).text = item.weatherRange ?: ""
        holder.getView<TextView>(R.id.jhtjhtyr).text = item.weatherStatus
        holder.getView<TextView>(R.id.jqwjfdsip).text =
            WeatherInfoMapper.aqiLevelName(item.airQuality)
        holder.getView<TextView>(R.id.jqwjfdsip)
            .setBackgroundResource(WeatherInfoMapper.aqiIconRes(item.airQuality))
        holder.setText(R.id.jksjfohr, "${item.tem}°")
        // The marker is set both ways because recycled rows would otherwise keep the previous
        // item's visibility.
        if (item.isLocation) {
            holder.setVisible(R.id.djfhui, true)
        } else {
            holder.setVisible(R.id.djfhui, false)
        }
    }
}
