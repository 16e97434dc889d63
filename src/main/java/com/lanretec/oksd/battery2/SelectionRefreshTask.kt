/*
 * When clicked, gathers the checked items from the adapter chosen by the activity's mediaType and
 * passes their count, plus a callback removing them, to deleteFileDialog.
 */
package com.lanretec.oksd.battery2

import app.media.data.AudioFile
import app.media.data.VideoFile
import app.city.data.ClickHelper
import app.util2.deleteFileDialog

class SelectionRefreshTask(private val activity: MediaTrashActivity) : ClickHelper.Action {
    override fun onClick() {
        // A mediaType of 1 selects the audio list; any other value uses the video list.
        if (activity.mediaType == 1) {
            val audioList = activity.musicAdapter?.data?.filter { (it as AudioFile).isChecked }
            // A missing adapter or missing data gives a count of 0, and null reaches removeMusics.
            activity.deleteFileDialog(audioList?.size ?: 0, {
                activity.removeMusics(audioList)
            })
        } else {
            val videoList = activity.videoAdapter?.data?.filter { (it as VideoFile).isChecked }
            activity.deleteFileDialog(videoList?.size ?: 0, {
                activity.removeVideos(videoList)
            })
        }
    }
}
