/*
 * Renders each search result as one styled line in the form "district·city·province", leaving out
 * the parts that are empty. Each place-name part is coloured blue when it contains searchText and
 * black when it does not. The line is built with SpanUtils, where each setForegroundColor call
 * styles the segment appended just before it. The "·" separators therefore keep the view's default
 * colour. Callers set searchText before the list binds, so the highlighting matches the current
 * query.
 */
package com.weather.app.ui.adapter

import com.ys.clear.yjwjgl.R
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.core.weather.AddressManagerBean as CityWeather
import com.blankj.utilcode.util.SpanUtils

class SearchResultAdapter(@LayoutRes layoutResId:Int):BaseQuickAdapter<CityWeather,BaseViewHolder>(layoutResId) {
    /**
     * With the default empty value every part is blue, because any string contains the empty
     * string.
     */
    var searchText = ""

    override fun convert(holder: BaseViewHolder, item: CityWeather) {
        SpannableStringBuilder()
        val textView = holder.getView<TextView>(R.id.fjsdy)
        // Parts that contain the search text are highlighted
        if (!TextUtils.isEmpty(item.district) || !TextUtils.isEmpty(item.city)) {
            if (!TextUtils.isEmpty(item.district)) {
                val with = SpanUtils.with(textView)
                with.append(item.district)
                with.setForegroundColor(
                    if (item.district!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                with.append("·")
                // In this case city and province must be non-null, or the !! operator throws
                // NullPointerException.
                with.append(item.city!!)
                with.setForegroundColor(
                    if (item.city!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                with.append("·")
                with.append(item.province!!)
                with.setForegroundColor(
                    if (item.province!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                textView.text = with.create()
            } else {
                val with = SpanUtils.with(textView)
                // City is known to be non-empty here, but the province must still be non-null.
                with.append(item.city!!)
                with.setForegroundColor(
                    if (item.city!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                with.append("·")
                with.append(item.province!!)
                with.setForegroundColor(
                    if (item.province!!.contains(
                            searchText
                        )
                    ) Color.parseColor("#3E92FF") else Color.BLACK
                )
                textView.text = with.create()
            }
        } else {
            val with = SpanUtils.with(textView)
            // Only the province is shown here, so it must be non-null.
            with.append(item.province!!)
            with.setForegroundColor(
                if (item.province!!.contains(
                        searchText
                    )
                ) Color.parseColor("#3E92FF") else Color.BLACK
            )
            textView.text = with.create()
        }

    }
}
