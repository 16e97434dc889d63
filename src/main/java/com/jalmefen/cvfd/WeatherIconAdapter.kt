/*
 * WeatherIconAdapter puts each AppInfo's icon drawable, imported here as IconItem, into one image
 * view. VideoThumbnailAdapter binds VideoFile entries with a duration label, a selection mark from
 * isChecked and a centre-cropped Glide thumbnail. The thumbnail's placeholder and error image
 * depend on the item type.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.AppInfo as IconItem
import android.widget.ImageView
import app.media.data.DocumentTypes
import app.media.data.VideoFile
import com.bumptech.glide.Glide

class WeatherIconAdapter(mContext: Context) : BaseQuickAdapter<IconItem, BaseViewHolder>(R.layout.item_weather) {


    override fun convert(holder: BaseViewHolder, item: IconItem) {
        holder.getView<AppCompatImageView>(R.id.image).setImageDrawable(item.icon)
    }


}

class VideoThumbnailAdapter protected constructor() : BaseQuickAdapter<VideoFile, BaseViewHolder>(0, null) {
    override fun convert(holder: BaseViewHolder, item: VideoFile) {
        val ivSelect: ImageView = holder.getView(R.id.iv_select)
        val ivVideo: ImageView = holder.getView(R.id.iv_video)

        // formatDuration's result is converted with toString() before it is set as the label text.
        holder.setText(R.id.tv_duration, DocumentTypes.formatDuration(item.duration).toString())
        ivSelect.isSelected = item.isChecked

        // Type 1 uses icon_video and type 2 uses icon_jpeg as placeholder and error image. Any
        // other type loads nothing, so the image view keeps whatever it last showed.
        when (item.type) {
            1 -> {
                Glide.with(context)
                    .load(item.path)
                    .placeholder(R.drawable.icon_video)
                    .error(R.drawable.icon_video)
                    .centerCrop()
                    .into(ivVideo)
            }

            2 -> {
                Glide.with(context)
                    .load(item.path)
                    .placeholder(R.drawable.icon_jpeg)
                    .error(R.drawable.icon_jpeg)
                    .centerCrop()
                    .into(ivVideo)
            }
        }

    }
}
