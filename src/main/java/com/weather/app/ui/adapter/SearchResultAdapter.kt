package com.weather.app.ui.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.weather.CityWeather
import com.common.utils.SpanBuilder

class SearchResultAdapter(@LayoutRes layoutResId:Int):BaseQuickAdapter<CityWeather,BaseViewHolder>(layoutResId) {
    var searchText = ""

    override fun convert(holder: BaseViewHolder, item: CityWeather) {
        SpannableStringBuilder()
        val textView = holder.getView<TextView>(R.id.fjsdy)
        // Parts that contain the search text are highlighted
        if (!TextUtils.isEmpty(item.district) || !TextUtils.isEmpty(item.city)) {
            if (!TextUtils.isEmpty(item.district)) {
                val with = SpanBuilder.with(textView)
                with.append(item.district)
                with.setColor(
                    if (item.district!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                with.append("·")
                with.append(item.city!!)
                with.setColor(
                    if (item.city!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                with.append("·")
                with.append(item.province!!)
                with.setColor(
                    if (item.province!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                textView.text = with.build()
            } else {
                val with = SpanBuilder.with(textView)
                with.append(item.city!!)
                with.setColor(
                    if (item.city!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                with.append("·")
                with.append(item.province!!)
                with.setColor(
                    if (item.province!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                textView.text = with.build()
            }
        } else {
            val with = SpanBuilder.with(textView)
            with.append(item.province!!)
            with.setColor(
                if (item.province!!.contains(
                        searchText
                    )
                ) Color.parseColor("#3E92FF") else Color.BLACK
            )
            textView.text = with.build()
        }

    }
}
