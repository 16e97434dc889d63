package com.jalmefen.cvfd

import app.city.data.WeatherInfoMapper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.awqa.zzxz.DailyForecast

class DailyForecastAdapter : BaseQuickAdapter<DailyForecast, BaseViewHolder>(R.layout.item_daily_forecast) {
    override fun convert(holder: BaseViewHolder, item: DailyForecast) {
        // yyyy-MM-dd -> MM/dd
        val date =
            app.city.data.DateUtils2.parseDate(item.predictDate, "yyyy-MM-dd")
        val formattedDate = app.city.data.DateUtils2.formatDate(date, "MM/dd")
        holder.setText(R.id.tv_degree, formattedDate)

        holder.setText(R.id.tv_week, app.city.data.DateUtils2.getChineseWeekday(app.city.data.DateUtils2.parseDate(item.predictDate,"yyyy-MM-dd")))
        //预测白天天气 conditionIdDay
        val code1 = item.conditionIdDay!!.toInt()
        val weatherIconRes1 = WeatherInfoMapper.weatherIconRes(code1)
        holder.setImageResource(R.id.iv_weather, weatherIconRes1)
        holder.setText(R.id.tv_wind, item.conditionDay)
        holder.setText(R.id.tv_windLevel,
            "${minOf(item.tempNight!!.toInt(),item.tempDay!!.toInt()).toString()}~${maxOf(item.tempNight!!.toInt(),item.tempDay!!.toInt()).toString()}" + "°")
    }
}
