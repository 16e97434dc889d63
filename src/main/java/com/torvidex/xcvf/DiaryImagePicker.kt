/*
 * Opens an image dialog when a view is clicked, building it only inside the loadInter callback;
 * the chosen Priority2 goes into the activity's selectedImage before showSelectedImage runs.
 */
package com.torvidex.xcvf

import android.view.View
import app.ui.dialog2.ImageDialog
import app.ui.dialog2.Priority2
import app.util2.loadInter

class DiaryImagePicker(val spwml: DiaryWriteActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The image picker dialog opens once the ad step has run
        spwml.loadInter {
            val dialog = ImageDialog(spwml)
            dialog.setOnListener(object : ImageDialog.Action {
                override fun onSelect(bean: Priority2) {
                    // Stored before showSelectedImage is called, so that call can read the new
                    // pick instead of the previous one.
                    spwml.selectedImage = bean
                    spwml.showSelectedImage()
                }
            })
            dialog.show()
        }
    }
}
