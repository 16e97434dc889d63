/*
 * Handles a click on the phone-clean button in PhoneCleanFragment by playing a button animation
 * first. When the animation ends, it opens one of two screens, chosen by the time elapsed since
 * the stored "cooling_time" value.
 */
package com.lanretec.oksd.battery2

import android.content.Intent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.ys.clear.yjwjgl.R
import app.city.data.ClickHelper
import app.util2.proceed
import com.lanretec.oksd.zsdw.CleanResultActivity
import app.city.data.SpUtils
import java.util.Date

class CleanAnimStarter(private val fragment: PhoneCleanFragment) :
    ClickHelper.Action {
    override fun onClick() {
        // Loaded from the fragment's activity and started on the clean button, so navigation waits
        // until this animation finishes.
        val testAnim = AnimationUtils.loadAnimation(fragment.activity, R.anim.anim_button)
        fragment.requireView().findViewById<TextView>(R.id.tv_phone_clean_sjjw).startAnimation(testAnim)
        testAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                fragment.requireActivity().proceed {
                    // The check uses a five-minute window, 300000 ms. If the stored time is t and
                    // now is t+180000, 180000 < 300000, so the result screen opens; otherwise the
                    // app scan screen opens.
                    if (Date().time - SpUtils.getDefault()
                            .get("cooling_time") < 5 * 60 * 1000
                    ) {
                        val intent = Intent(fragment.requireActivity(), CleanResultActivity::class.java)
                        // Value 2 is the clean type that CleanResultActivity reads from this
                        // extra.
                        intent.putExtra("clean_type", 2)
                        fragment.startActivity(intent)
                    } else {
                        fragment.startActivity(
                            Intent(
                                fragment.requireActivity(),
                                AppScanActivity::class.java
                            )
                        )
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }
}
