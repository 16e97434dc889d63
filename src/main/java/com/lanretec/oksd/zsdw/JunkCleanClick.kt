/*
 * Handles a click by calling loadGGVideo on the held SPWMM activity with a RefreshTask built from
 * this action.
 */
package com.lanretec.oksd.zsdw

import app.city.data.ClickHelper
import app.util2.loadGGVideo
import com.lanretec.oksd.battery2.RefreshTask
import com.lanretec.oksd.battery2.SPWMM

class JunkCleanClick(val activity: SPWMM) : ClickHelper.Action {
    override fun onClick() {
        // The RefreshTask receives this action itself, not the activity.
        activity.loadGGVideo(RefreshTask(this))
    }
}
