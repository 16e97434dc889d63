/*
 * Fills each hourly forecast row with weather, temperature and wind, and marks the current hour as
 * "现在" with an accent color and a gray rounded background. Type 1 rows use the hf icon set and can
 * mark only the first row. Type 2 rows use the other icon set, dim a first row that is one hour
 * behind, and can mark either of the first two rows.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.graphics.Color

import com.baidu.ocr.sdk.R as OcrR
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.HourlyForecast

import java.util.Date

import app.city.data.LunarDateUtils
import app.city.data.WeatherInfoMapper

/**
 * 小时天气的会配器
 */
class HourlyWeatherAdapter : BaseQuickAdapter<HourlyForecast, BaseViewHolder>(R.layout.item_hourly_weather) {

    override fun convert(holder: BaseViewHolder, item: HourlyForecast) {
        holder.setText(R.id.tv_weather, item.weather)
        holder.setText(R.id.tv_temp, item.tem.toInt().toString() + "°")
        holder.setText(R.id.tv_wind, "${item.windDirection}风")
        holder.setText(R.id.tv_wind_level, "${item.windLevel}级")
        when (item.type) {
            1 -> {
                holder.setImageResource(R.id.img_weather, WeatherInfoMapper.hfIconRes(item.weatherIcon))
                if (holder.adapterPosition == 0) {
                    // The hour is compared as text, so item.time must match the two-digit "HH"
                    // form, such as "09", for the row to be marked.
                    if (LunarDateUtils.formatDate(Date(), "HH") == item.time) {
                        //当前时间
                        holder.setText(R.id.tv_time, "现在")
                        holder.setTextColorRes(R.id.tv_time, OcrR.color.colorAccent)
                        holder.setBackgroundResource(R.id.item_bg, R.drawable.radius_solid_gray_4)
                    } else {
                        holder.setText(R.id.tv_time, item.time + "时")
                        holder.setBackgroundColor(R.id.item_bg, Color.parseColor("#ffffff"))
                    }
                } else {
                    holder.setText(R.id.tv_time, item.time + "时")
                    holder.setBackgroundColor(R.id.item_bg, Color.parseColor("#ffffff"))
                }
            }
            2 -> {
                holder.setImageResource(R.id.img_weather, WeatherInfoMapper.weatherIconRes(item.weatherIcon))
                // At 14:xx a first row with time "13" is the past hour and is drawn at half
                // opacity; this check runs before the current-hour check.
                if (holder.adapterPosition == 0 && LunarDateUtils.formatDate(Date(), "HH").toInt() == item.time!!.toInt() + 1) {
                    holder.setText(R.id.tv_time, item.time + "时")
                    holder.setBackgroundColor(R.id.item_bg, Color.parseColor("#ffffff"))
                    holder.itemView.alpha = 0.5f
                } else {
                    var isInTime = false
                    // Only the first two rows are checked, because after a dimmed past-hour row
                    // the current hour sits at position 1.
                    if (holder.adapterPosition == 1 || holder.adapterPosition == 0) {
                        if (LunarDateUtils.formatDate(Date(), "HH").toInt() == item.time!!.toInt()) {
                            isInTime = true
                        }
                    }
                    if (isInTime) {
                        // Alpha is set back to 1 here and in the else branch because recycled rows
                        // may still carry the 0.5 from a dimmed row.
                        holder.itemView.alpha = 1F
                        //当前时间
                        holder.setText(R.id.tv_time, "现在")
                        holder.setTextColorRes(R.id.tv_time, OcrR.color.colorAccent)
                        holder.setBackgroundResource(R.id.item_bg, R.drawable.radius_solid_gray_4)
                    } else {
                        holder.itemView.alpha = 1f;
                        holder.setText(R.id.tv_time, item.time + "时")
                        holder.setBackgroundColor(R.id.item_bg, Color.parseColor("#ffffff"))
                    }
                }

            }
        }

    }
}
