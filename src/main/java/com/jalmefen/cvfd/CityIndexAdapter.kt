/*
 * Binds cities into rows where a letter header shows only above the first city of each run sharing
 * a pinyin initial, and keeps a letter-to-index map that lets a side index jump to that run.
 * buildIndex must run before getPositionForKey, or every lookup returns -1.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.core.weather.AddressManagerBean

import java.util.HashMap

import app.city.data.PinyinUtils

class CityIndexAdapter(private val cities: List<AddressManagerBean>) :
    BaseQuickAdapter<AddressManagerBean, BaseViewHolder>(R.layout.item_city) {


    /**
     * Maps a pinyin initial to the cities index where its run begins, and is filled only by
     * buildIndex.
     */
    private val cityIndex = HashMap<String, Int>()

    fun buildIndex() {
        var previous: String
        var currentLetter: String
        for (i in cities.indices) {
            currentLetter = PinyinUtils.firstLetter(cities[i].pinyin)
            previous = if (i < 1) "" else PinyinUtils.firstLetter(cities[i - 1].pinyin)
            // Only the first city of each run is stored: initials A, A, B give A→0 and B→2, and a
            // letter that returns in a later run overwrites its earlier index.
            if (!TextUtils.equals(currentLetter, previous)) {
                cityIndex[currentLetter] = i
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: AddressManagerBean) {
        var currentLetter: String
        var previous: String
        val position = holder.layoutPosition
        if (position == 1) {
            holder.getView<TextView>(R.id.tv_letter).visibility = View.VISIBLE
            holder.getView<View>(R.id.bottom_line).visibility = View.VISIBLE
            holder.setText(R.id.tv_letter, PinyinUtils.firstLetter(item.pinyin))
        }
        // Layout position p is read as cities[p-1], so position 2 compares with cities[0], the
        // city before it, and the header hides when both share an initial.
        if (position >= 2) {
            previous = PinyinUtils.firstLetter(cities[position - 2].pinyin)
            currentLetter = PinyinUtils.firstLetter(item.pinyin)
            if (!TextUtils.equals(currentLetter, previous)) {
                holder.getView<TextView>(R.id.tv_letter).visibility = View.VISIBLE
                holder.getView<View>(R.id.bottom_line).visibility = View.VISIBLE
                holder.setText(R.id.tv_letter, currentLetter)
            } else {
                holder.getView<TextView>(R.id.tv_letter).visibility = View.GONE
                holder.getView<View>(R.id.bottom_line).visibility = View.GONE
            }
        }

        holder.setText(R.id.tv_city, item.city)
        if (item.city != item.province) {
            holder.setVisible(R.id.tv_province, true)
            holder.setText(R.id.tv_province, item.province)
        } else {
            holder.setVisible(R.id.tv_province, false)
        }
    }

    /**
     * The result is a cities index, not a layout position, and is -1 for a null or unknown key.
     */
    fun getPositionForKey(key: String?): Int {
        return if (cityIndex[key] == null) -1 else cityIndex[key]!!
    }


}
