/*
 * Opens the personal-information collection list page through WebPageStarter under the key
 * detailed_list_agreement, but only from inside the callback given to loadInter.
 */
package com.lanretec.oksd.vbfg

import com.lanretec.oksd.agreement.ProfileFragment
import app.cache.page.share.WebPageStarter
import app.city.data.ClickHelper
import app.util2.loadInter

class ProfileInfoListLauncher(private val owner: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        owner.requireActivity().loadInter(callback = {
            WebPageStarter.open(
                owner.requireActivity(),
                "detailed_list_agreement", "收集个人信息明示清单"
            )
        })
    }
}
