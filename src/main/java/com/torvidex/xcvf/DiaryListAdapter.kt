/*
 * Binds each DiaryItem to an item_text_image2 row: date parts and weekday from photoIds, a
 * shortened title, then category, mood and priority icons with fixed defaults when absent.
 * photoIds must hold at least three entries and title must be non-null, or the !! accesses throw.
 */
package com.torvidex.xcvf

import app.city.data.LunarDateUtils
import app.ui.dialog2.DiaryItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DiaryListAdapter :
    BaseQuickAdapter<DiaryItem, BaseViewHolder>(R.layout.item_text_image2) {
    override fun convert(holder: BaseViewHolder, item: DiaryItem) {
        // photoIds is read as year, month and day at indexes 0, 1 and 2, and only the day fills
        // text4.
        holder.setText(R.id.text4,item.photoIds!![2].toString())
        holder.setText(
            R.id.text3,
            "/${item.photoIds!![1]} ${LunarDateUtils.getChineseWeekdayOf("${item.photoIds!![0]}-${item.photoIds!![1]}-${item.photoIds!![2]}")}"
        )
        // A 15-character title shows its first 12 characters plus "...", while a 12-character
        // title is shown unchanged.
        if (item.title!!.length > 12) {
            holder.setText(R.id.text5, item.title!!.substring(0, 12) + "...")
        } else {
            holder.setText(R.id.text5, item.title)
        }
        item.category?.let {
            holder.setImageResource(R.id.image, it.code)
            holder.setText(R.id.text2, it.label)
        } ?: run {
            holder.setImageResource(R.id.image, R.mipmap.weather_sunny)
            holder.setText(R.id.text2, "晴天")
        }
        item.mood?.let {
            holder.setImageResource(R.id.emotion_icon, it.code)
            holder.setText(R.id.emotion_text, it.label)
        } ?: run {
            holder.setImageResource(R.id.emotion_icon, R.mipmap.mood_happy)
            holder.setText(R.id.emotion_text, "幸福")  // 默认显示幸福
        }
        // 没有优先级时显示 ic_priority_m
        item.priority?.let {
            holder.setImageResource(R.id.priority_icon, it.value)
        } ?: run {
            holder.setImageResource(R.id.priority_icon, R.mipmap.ic_priority_m)
        }
    }
}
