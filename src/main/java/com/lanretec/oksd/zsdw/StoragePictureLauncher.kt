/*
 * Opens MediaCleanActivity for a result with "file_type" set to 2 when clicked. From Android 11
 * (API 30) the start runs inside the block given to loadInter; on earlier versions it runs inside
 * the block given to checkPermisssion with getStoragePermissions().
 */
package com.lanretec.oksd.zsdw

import android.os.Build
import app.city.data.ClickHelper
import app.util2.checkPermisssion
import app.util2.loadInter
import com.lanretec.oksd.battery2.StorageCleanActivity
import com.lanretec.oksd.battery2.MediaCleanActivity
import app.util2.getStoragePermissions
import org.jetbrains.anko.internals.AnkoInternals

class StoragePictureLauncher(
    private val activity: StorageCleanActivity
) : ClickHelper.Action {

    override fun onClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.loadInter {
                // The extra key here is "file_type", not the "mediaType" key the audio and video
                // launchers send, and it must match in both branches.
                AnkoInternals.internalStartActivityForResult(
                    activity, MediaCleanActivity::class.java, 999, arrayOf("file_type" to 2)
                )
            }
        } else {
            activity.checkPermisssion(getStoragePermissions()) {
                AnkoInternals.internalStartActivityForResult(
                    activity, MediaCleanActivity::class.java, 999, arrayOf("file_type" to 2)
                )
            }
        }
    }
}
