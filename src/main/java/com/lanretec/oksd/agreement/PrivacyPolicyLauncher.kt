/*
 * Click action that opens the privacy_agreement page through WebPageStarter, with the page title
 * given as the third argument.
 */
package com.lanretec.oksd.agreement

import app.cache.page.share.WebPageStarter
import app.city.data.ClickHelper
import app.util2.loadInter

class PrivacyPolicyLauncher(val settings: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        settings.requireActivity().loadInter {
            // Runs only if loadInter invokes this block, and no analytics event is logged first.
            WebPageStarter.open(
                settings.requireActivity(),
                "privacy_agreement",
                "隐私政策"
            )
        }
    }
}
