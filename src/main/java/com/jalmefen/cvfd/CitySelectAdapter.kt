/*
 * Binds each FileItem into a row showing its Glide-loaded image, name, formatted size and a check
 * mark chosen from item.checked. A tap on the mark goes to one callback that the owner sets. The
 * adapter keeps no selection state, so the mark changes only when something updates item.checked
 * and the row is bound again.
 */
package com.jalmefen.cvfd

import android.widget.ImageView
import app.city.data.ClickHelper
import app.media.data.FileSizeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.FileItem
import com.ys.clear.yjwjgl.R

class CitySelectAdapter : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_city_select) {
    /**
     * Holds one callback at a time. A later call to setOnCheckListener replaces it, and while it
     * is null, taps on the mark do nothing.
     */
    private var listener: ((FileItem) -> Unit)? = null

    fun setOnCheckListener(mListener: (FileItem) -> Unit) {
        listener = mListener
    }

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        val ctx = holder.itemView.context
        Glide.with(ctx)
            .load(item.src)
            .into(holder.getView<ImageView>(R.id.iv_video))

        holder.setText(R.id.tv_name, item.name)
        // When size is null the let yields null, and the string template prints that as the text
        // "null" after the prefix.
        holder.setText(R.id.tv_size, "已选：${item.size?.let { FileSizeUtils.formatSize(it) }}")

        if (item.checked) {
            Glide.with(ctx).load(R.drawable.iv_check_file).into(holder.getView<ImageView>(R.id.iv_check_state))
        } else {
            Glide.with(ctx).load(R.drawable.iv_no_file).into(holder.getView<ImageView>(R.id.iv_check_state))
        }
        // Tapping the check mark hands the item to the listener
        ClickHelper.bindClick(holder.getView(R.id.iv_check_state), object : ClickHelper.Action {
            override fun onClick() {
                listener?.invoke(item)
            }
        })
    }

}
