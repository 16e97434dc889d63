/*
 * Fills rows with media entries. Each row shows the formatted file size, a selection mark taken
 * from the item's checked flag, and a center-cropped thumbnail that Glide loads from the item's
 * path.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.media.data.FileSizeUtils
import app.media.data.MediaItem

class MediaAdapter(context: Context) :
    BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.media_item) {

    override fun convert(holder: BaseViewHolder, mediaItem: MediaItem) {
        val selectImage = holder.getView<ImageView>(R.id.img_selected)
        val imageView = holder.getView<ImageView>(R.id.img_media)
        holder.setText(R.id.tv_size, "${FileSizeUtils.formatSize(mediaItem.size)}")
        selectImage.isSelected = mediaItem.isChecked
        // Types 1 and 2 differ only in their placeholder and error image. Any other type starts no
        // load, so the image view keeps its previous content.
        when (mediaItem.type) {
            1 -> {
                Glide.with(context)
                    .load(mediaItem.path)
                    .placeholder(R.mipmap.image_placeholder1)
                    .error(R.mipmap.image_placeholder1)
                    .centerCrop()
                    .into(imageView)
            }

            2 -> {
                Glide.with(context)
                    .load(mediaItem.path)
                    .placeholder(R.mipmap.image_placeholder)
                    .error(R.mipmap.image_placeholder)
                    .centerCrop()
                    .into(imageView)
            }
        }
    }

}
