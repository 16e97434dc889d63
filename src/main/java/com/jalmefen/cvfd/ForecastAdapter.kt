/*
 * Shows VideoFile entries as rows with a check state, title, formatted date and a centre-cropped
 * cover loaded from the file path. icon_jpeg is shown while the cover loads or if it fails.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.widget.ImageView
import app.city.data.DateUtils
import app.media.data.VideoFile
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ForecastAdapter() :
    BaseQuickAdapter<VideoFile, BaseViewHolder>(R.layout.item_forecast) {

    init {

        // Registering tv_copy routes taps on it to the child-click listener set on this adapter.
        addChildClickViewIds(R.id.tv_copy)

    }

    override fun convert(holder: BaseViewHolder, item: VideoFile) {
        val ivSelect: ImageView = holder.getView(R.id.iv_check)
        ivSelect.isSelected = item.isChecked
        holder.setText(R.id.tv_title, item.name)
        // A null date yields null text for tv_time rather than a formatted time.
        holder.setText(R.id.tv_time, item.date?.let { DateUtils.formatTime(it) })
        val imageView = holder.getView<ImageView>(R.id.iv_cover)
        Glide.with(context)
            .load(item.path)
            .placeholder(R.drawable.icon_jpeg)
            .error(R.drawable.icon_jpeg)
            .centerCrop()
            .into(imageView)

    }
}
