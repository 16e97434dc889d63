/*
 * Binds each UserInfo into the fjsdy text view as its nickname or shortened name, selecting the
 * view when its code maps to an address.
 */
package com.weather.app.ui.adapter

import com.ys.clear.yjwjgl.R
import android.text.TextUtils
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.UserInfo

import app.city.data.CityManager
import app.city.data.StringUtils

class NicknameAdapter(@LayoutRes layoutResId: Int): BaseQuickAdapter<UserInfo, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: UserInfo) {
        // Name is used only when StringUtils reports the nickname empty.
        if (StringUtils.isEmpty(item.nickname)){
            // Long names keep their first three characters and the last one
            if (item.name!!.length>5) {
                // For example, "abcdef" becomes "abc...f".
                holder.setText(R.id.fjsdy, "${item.name!!.substring(0, 3)}...${item.name!!.substring(item.name!!.length - 1, item.name!!.length)}")
            }else{
                holder.setText(R.id.fjsdy,item.name)
            }
        }else{
            holder.setText(R.id.fjsdy,item.nickname)
        }
        // TextUtils.isEmpty treats null as empty, so a code with no address leaves the view
        // unselected.
        holder.getView<TextView>(R.id.fjsdy).isSelected = !TextUtils.isEmpty(CityManager.getAddressByCode(item.code))
    }
}
