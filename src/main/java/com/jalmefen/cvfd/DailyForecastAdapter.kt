/*
 * Two adapters render DailyForecast entries. RainAdapter fills a compact row with date, weekday,
 * day icon, day condition and a low~high span. DailyForecastAdapter fills a card that hides itself
 * for an undated entry and is coloured by the selected flag. Both parse predictDate as yyyy-MM-dd
 * and map conditionIdDay to an icon through WeatherInfoMapper. Both order tempDay and tempNight
 * with min/max, so either field may hold the higher value.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.model.weather.DailyForecast

import kotlin.math.max
import kotlin.math.min

import app.city.data.LunarDateUtils
import app.city.data.WeatherInfoMapper

class RainAdapter : BaseQuickAdapter<DailyForecast, BaseViewHolder>(R.layout.item_daily_forecast) {
    override fun convert(holder: BaseViewHolder, item: DailyForecast) {
        // yyyy-MM-dd -> MM/dd
        val date =
            LunarDateUtils.parseDate(item.predictDate, "yyyy-MM-dd")
        val formattedDate = LunarDateUtils.formatDate(date, "MM/dd")
        holder.setText(R.id.tv_degree, formattedDate)

        holder.setText(R.id.tv_week, LunarDateUtils.getChineseWeekday(LunarDateUtils.parseDate(item.predictDate,"yyyy-MM-dd")))
        //预测白天天气 conditionIdDay
        val code1 = item.conditionIdDay!!.toInt()
        val weatherIconRes1 = WeatherInfoMapper.weatherIconRes(code1)
        holder.setImageResource(R.id.iv_weather, weatherIconRes1)
        holder.setText(R.id.tv_wind, item.conditionDay)
        // With tempDay "25" and tempNight "18" this shows "18~25°", whichever field is larger.
        holder.setText(R.id.tv_windLevel,
            "${minOf(item.tempNight!!.toInt(),item.tempDay!!.toInt()).toString()}~${maxOf(item.tempNight!!.toInt(),item.tempDay!!.toInt()).toString()}" + "°")
    }
}

class DailyForecastAdapter : BaseQuickAdapter<DailyForecast, BaseViewHolder>(R.layout.item_daily_weather) {

    override fun convert(holder: BaseViewHolder, item: DailyForecast) {
        // An entry with a null or empty predictDate hides the card and returns before any field is
        // read, so such entries never reach the !! conversions below.
        if (item.predictDate.isNullOrEmpty()) {
            holder.setGone(R.id.item_background, true)
            return
        }
        // Rows are recycled, so a card hidden for an earlier undated entry must be shown again
        // here.
        holder.setVisible(R.id.item_background, true)
        holder.setText(R.id.tv_date, LunarDateUtils.formatDate(LunarDateUtils.parseDate(item.predictDate, "yyyy-MM-dd"), "MM/dd"))
        holder.setImageResource(R.id.img_day_weather, WeatherInfoMapper.weatherIconRes(item.conditionIdDay!!.toInt()))
        // With tempDay 25 and tempNight 18 the labels read "25°" and "18°~". The low label carries
        // the trailing ~.
        holder.setText(R.id.tv_hi_temp, "${max(item.tempDay!!.toInt(), item.tempNight!!.toInt())}°")
        holder.setText(R.id.tv_lo_temp, "${min(item.tempDay!!.toInt(), item.tempNight!!.toInt())}°~")
        holder.setText(R.id.tv_condition, item.conditionDay)
        holder.setText(R.id.tv_week, LunarDateUtils.getChineseWeekdayOf(item.predictDate))
        // selected is force-unwrapped, so it must be non-null on every dated entry. Both branches
        // set all five text colours and the background, so a recycled card keeps nothing from its
        // previous item.
        if (item.selected!!) {
            holder.setTextColor(R.id.tv_hi_temp, context.getColor(R.color.colorAccent))
            holder.setTextColor(R.id.tv_lo_temp, context.getColor(R.color.colorAccent))
            holder.setTextColor(R.id.tv_condition, context.getColor(R.color.colorAccent))
            holder.setTextColor(R.id.tv_week, context.getColor(R.color.colorAccent))
            holder.setTextColor(R.id.tv_date, context.getColor(R.color.colorAccent))
            holder.setBackgroundResource(R.id.item_background, R.drawable.radius_selected)
        } else {
            holder.setTextColor(R.id.tv_hi_temp, context.getColor(R.color.white))
            holder.setTextColor(R.id.tv_lo_temp, context.getColor(R.color.white))
            holder.setTextColor(R.id.tv_condition, context.getColor(R.color.white))
            holder.setTextColor(R.id.tv_week, context.getColor(R.color.white))
            holder.setTextColor(R.id.tv_date, context.getColor(R.color.white))
            holder.setBackgroundResource(R.id.item_background, R.drawable.radius_default)
        }

    }

}
