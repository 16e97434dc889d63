/*
 * Lists MediaItem entries, imported as MediaEntry, in item_media_size rows showing each entry's
 * formatted size and its checked state.
 */
package com.jalmefen.cvfd

import android.content.Context
import android.widget.ImageView
import app.media.data.FileSizeUtils
import app.media.data.MediaItem as MediaEntry
import com.ys.clear.yjwjgl.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MediaSizeAdapter(context: Context) : BaseQuickAdapter<MediaEntry, BaseViewHolder>(R.layout.item_media_size) {

    override fun convert(holder: BaseViewHolder, item: MediaEntry) {

        val ivSelect: ImageView = holder.getView(R.id.iv_select)
        holder.setText(R.id.tv_duration, FileSizeUtils.formatSize(item.size).toString())
        // Setting isSelected on every bind keeps a recycled row from keeping a previous entry's
        // selection.
        ivSelect.isSelected = item.isChecked
    }
}
