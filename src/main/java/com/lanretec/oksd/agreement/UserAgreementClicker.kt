/*
 * Handles a click by running loadInter on the fragment's activity, whose callback opens the
 * user_agreement web page through WebPageStarter.
 */
package com.lanretec.oksd.agreement

import app.cache.page.share.WebPageStarter
import app.util2.loadInter
import app.city.data.ClickHelper

class UserAgreementClicker(private val fragment: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        val activity = fragment.requireActivity()
        activity.loadInter {
            // requireActivity is called again here, so it throws if the fragment has detached by
            // the time this callback runs.
            WebPageStarter.open(
                fragment.requireActivity(),
                "user_agreement",
                "用户协议",
            )
        }
    }
}
