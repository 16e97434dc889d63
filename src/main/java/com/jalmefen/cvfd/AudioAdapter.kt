/*
 * Shows audio files as list rows with a check mark, the file path and a formatted date, and routes
 * taps on the delete icon to the adapter's child-click listener.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.media.data.AudioFile
import app.city.data.DateUtils

class AudioAdapter : BaseQuickAdapter<AudioFile, BaseViewHolder>(R.layout.item_audio_file) {
    init {
        addChildClickViewIds(R.id.img_del)
    }

    override fun convert(holder: BaseViewHolder, audioFile: AudioFile) {
        val imageView = holder.getView<ImageView>(R.id.img_check)
        // Setting isSelected lets the icon's selector show the checked state.
        imageView.isSelected = audioFile.isChecked

        holder.setText(R.id.name, audioFile.path)
        holder.setText(R.id.time, DateUtils.formatTime(audioFile.date))
    }



}
