package com.lanretec.oksd.battery2

import app.media.data.AudioFile
import app.media.data.VideoFile
import app.ui.click.ClickHelper
import app.util2.dialog.showDeleteFileDialog

class SelectionRefreshTask(private val activity: MediaTrashActivity) : ClickHelper.Action {
    override fun refreshItems() {
        if (activity.mediaType == 1) {
            val audioList = activity.musicAdapter?.data?.filter { (it as AudioFile).isChecked }
            showDeleteFileDialog(activity, audioList?.size ?: 0, onConfirm = {
                activity.removeMusicItems(audioList)
            })
        } else {
            val videoList = activity.videoAdapter?.data?.filter { (it as VideoFile).isChecked }
            showDeleteFileDialog(activity, videoList?.size ?: 0, onConfirm = {
                activity.removeVideoItems(videoList)
            })
        }
    }
}
