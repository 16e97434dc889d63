package com.jalmefen.cvfd

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.IconItem

class WeatherIconAdapter(mContext: Context) : BaseQuickAdapter<IconItem, BaseViewHolder>(R.layout.item_weather) {


    override fun convert(holder: BaseViewHolder, item: IconItem) {
        holder.getView<AppCompatImageView>(R.id.image).setImageDrawable(item.icon)
    }


}
