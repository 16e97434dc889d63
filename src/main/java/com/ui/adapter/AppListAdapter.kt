package com.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.AppInfo
import com.ys.clear.yjwjgl.R

/** App icons; an app marked isSelect (closed) is shown dimmed */
class AppListAdapter(context: Context) : BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_app_icon) {
    override fun convert(holder: BaseViewHolder, item: AppInfo) {
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        icon.setImageDrawable(item.icon)
        icon.alpha = if (item.isSelect) 0.3f else 1f
    }
}
