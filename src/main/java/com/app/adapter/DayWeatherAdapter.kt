/*
 * Binds each DayWeather to a forecast row showing the date as MM/dd, the weather text, a low~high
 * temperature range, an optional air-quality badge, and a day label and icon. The label and icon
 * rules depend on item.type. Type 1 calls row 0 today and uses hfIconRes. Type 2 treats row 0 as
 * yesterday and row 1 as today, and uses weatherIconRes. Any other type sets neither the label nor
 * the icon.
 */
package com.app.adapter

import com.ys.clear.yjwjgl.R
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.city.data.LunarDateUtils
import app.city.data.WeatherInfoMapper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.DayWeather
import kotlin.math.max
import kotlin.math.min

class DayWeatherAdapter : BaseQuickAdapter<DayWeather, BaseViewHolder>(R.layout.garlands_albatross){
    override fun convert(holder: BaseViewHolder, item: DayWeather) {

        holder.setText(R.id.brabble, LunarDateUtils.reformatDate(item.time, "MM/dd"))
        holder.setText(R.id.scrutiny, item.weatherText1)
        // min and max keep the range low-to-high whichever temperature is larger, so day 25 and
        // night 18 gives "18~25°".
        holder.setText(R.id.floodgate, "${min(item.tempNight, item.tempDay)}~${max(item.tempNight, item.tempDay)}°")

        // AQI显示
        if (item.airLevel == null) {
            // GONE rather than INVISIBLE, so a row without an air level takes no space for the
            // badge.
            holder.getView<LinearLayout>(R.id.bailiffs).visibility = View.GONE
        } else {
            holder.getView<LinearLayout>(R.id.bailiffs).visibility = View.VISIBLE
            holder.setText(R.id.alternated, item.airLevel)
            holder.getView<TextView>(R.id.alternated).setTextColor(
                WeatherInfoMapper.colorForLevelName(item.airLevel!!)
            )
        }

        // 根据 type 显示不同内容
        when (item.type) {
            1 -> {
                // Only the first row gets the fixed label; later rows show their weekday.
                if (holder.adapterPosition == 0) {
                    holder.setText(R.id.unwhitened, "今天")
                } else {
                    holder.setText(R.id.unwhitened, item.weekDay)
                }
                holder.setImageResource(R.id.delta, WeatherInfoMapper.hfIconRes(item.iconDay))
            }
            2 -> {
                when (holder.adapterPosition) {
                    0 -> {
                        holder.setText(R.id.unwhitened, "昨天")
                        holder.itemView.alpha = 0.5f
                    }

                    1 -> {
                        holder.setText(R.id.unwhitened, "今天")
                        // Alpha is reset on every non-zero row because row views are recycled.
                        // Otherwise a view first bound at position 0 would stay dimmed.
                        holder.itemView.alpha = 1f
                    }

                    else -> {
                        holder.setText(R.id.unwhitened, item.weekDay)
                        holder.itemView.alpha = 1f
                    }
                }
                val iconRes = WeatherInfoMapper.weatherIconRes(item.iconDay)
                holder.setImageResource(R.id.delta, iconRes)
            }
        }
    }
}
