/*
 * Binds air-quality entries into rows of the item_airquality layout for a RecyclerView list. The
 * adapter passes each item to convert, which writes the name, type and value text and then picks a
 * background for the status badge from the status string.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.StatusItem as AirQualityItem

class AirQualityAdapter : BaseQuickAdapter<AirQualityItem, BaseViewHolder>(R.layout.item_airquality) {

    override fun convert(holder: BaseViewHolder, item: AirQualityItem) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_type, item.type)
        holder.setText(R.id.tv_value, "${item.value}")
        // The status is matched against six exact category labels, each with its own drawable. Any
        // other string sets no background, so the badge keeps whatever background the view already
        // had.
        when (item.status) {
            "优" -> {
                holder.getView<View>(R.id.status).background = context.resources.getDrawable(R.drawable.tag1)
            }
            "良" -> {
                holder.getView<View>(R.id.status).background = context.resources.getDrawable(R.drawable.tag)
            }
            "轻度污染" -> {
                holder.getView<View>(R.id.status).background = context.resources.getDrawable(R.drawable.tag3)
            }
            "中度污染" -> {
                holder.getView<View>(R.id.status).background = context.resources.getDrawable(R.drawable.tag4)
            }
            "重度污染" -> {
                holder.getView<View>(R.id.status).background = context.resources.getDrawable(R.drawable.tag5)
            }
            "严重污染" -> {
                holder.getView<View>(R.id.status).background = context.resources.getDrawable(R.drawable.tag6)
            }
        }
    }

}
