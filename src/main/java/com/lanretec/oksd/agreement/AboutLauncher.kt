/*
 * Click action that logs a MobclickAgent event and then starts AboutActivity with no extras, using
 * the fragment's activity.
 */
package com.lanretec.oksd.agreement

import app.city.data.ClickHelper
import app.util2.loadInter
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.internals.AnkoInternals

class AboutLauncher(val settings: ProfileFragment) : ClickHelper.Action {
    override fun onClick() {
        // Both steps run only if loadInter invokes this block.
        settings.requireActivity().loadInter {
            MobclickAgent.onEvent(settings.requireActivity(), "gywm")
            AnkoInternals.internalStartActivity(
                settings.requireActivity(),
                AboutActivity::class.java,
                arrayOf()
            )
        }
    }
}
