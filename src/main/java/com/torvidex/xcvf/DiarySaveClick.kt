/*
 * Sends a save click through loadInter, passing a DiarySaveAction built for the same activity.
 */
package com.torvidex.xcvf

import app.city.data.ClickHelper
import app.util2.loadInter

class DiarySaveClick(val spwml: DiaryWriteActivity) : ClickHelper.Action {

    override fun onClick() {
        spwml.loadInter(DiarySaveAction(spwml))
    }
}
