/*
 * Click action that, inside the activity's loadGGVideo callback, collects the adapter's checked
 * media items, shows a delete dialog with their count, and on confirmation passes that list to the
 * activity's deleteItems.
 */
package com.lanretec.oksd.battery2

import com.chad.library.adapter.base.BaseQuickAdapter
import app.city.data.ClickHelper
import app.media.data.MediaItem
import app.util2.deleteFileDialog
import app.util2.loadGGVideo
import java.util.concurrent.atomic.AtomicReference

class FilterAdapterDataRunner(private val activity: MediaCleanActivity) : ClickHelper.Action {
    override fun onClick() {
        activity.loadGGVideo {
            val adapter = activity.adapter as BaseQuickAdapter<MediaItem, *>?
            // Selected items, or null when there is no adapter
            val checkedItems = AtomicReference<List<MediaItem>?>(adapter?.data?.filter { it.isChecked })
            // A missing adapter gives a count of 0.
            activity.deleteFileDialog(checkedItems.get()?.size ?: 0) {
                // Deletes the list taken before the dialog opened, so checks changed while it is
                // open are ignored.
                activity.deleteItems(checkedItems.get())
            }
        }
    }

}
