package com.lanretec.oksd.battery2

import com.chad.library.adapter.base.BaseQuickAdapter
import app.city.data.ClickHelper
import app.media.data.MediaItem
import app.util2.data.loadVideoAd
import app.util2.data.showDeleteFileDialog
import java.util.concurrent.atomic.AtomicReference

class FilterAdapterDataRunner(private val activity: MediaCleanActivity) : ClickHelper.Action {
    override fun run() {
        activity.loadVideoAd {
            val adapter = MediaCleanActivity.getAdapter(activity) as BaseQuickAdapter<MediaItem, *>?
            // Selected items, or null when there is no adapter
            val checkedItems = AtomicReference<List<MediaItem>?>(adapter?.data?.filter { it.isSelected })
            activity.showDeleteFileDialog(checkedItems.get()?.size ?: 0) {
                MediaCleanActivity.deleteItems(activity, checkedItems.get())
            }
        }
    }

}
