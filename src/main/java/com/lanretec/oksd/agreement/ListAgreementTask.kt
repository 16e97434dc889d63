/*
 * A ClickHelper.Action whose onClick hands a block to agreementManager.loadInter; inside that
 * block, WebPageStarter opens a web page keyed by detailed_list_agreement, with the manager as its
 * context.
 */
package com.lanretec.oksd.agreement

import com.lanretec.oksd.agreement.AgreementManager
import app.cache.page.share.WebPageStarter
import app.util2.loadInter
import app.city.data.ClickHelper

class ListAgreementTask(val agreementManager: AgreementManager) : ClickHelper.Action {
    override fun onClick() {
        agreementManager.loadInter {
            WebPageStarter.open(
                agreementManager,
                "detailed_list_agreement",
                "\u6536\u96c6\u4e2a\u4eba\u4fe1\u606f\u660e\u793a\u6e05\u5355"
            )
        }
    }
}
