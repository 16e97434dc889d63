/*
 * Click handler that, inside activity.loadInter, opens a FeelingDialog and writes the option the
 * user picks into the activity's selectedFeel, then asks the activity to show it.
 */
package com.torvidex.xcvf

import android.view.View
import app.ui.dialog2.FeelingDialog
import app.ui.dialog2.OptionItem
import app.util2.loadInter

class DiaryFeelPicker(private val activity: DiaryWriteActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loadInter {
            val dialog = FeelingDialog(activity)
            dialog.setOnListener(object : FeelingDialog.Action {
                override fun onSelect(bean: OptionItem) {
                    activity.selectedFeel = bean
                    activity.showSelectedFeel()
                }
            })
            // The listener is attached before show, so a selection made in the dialog is always
            // delivered.
            dialog.show()
        }
    }
}
