package com.lanretec.oksd.battery2

import android.content.Intent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.ys.clear.yjwjgl.R
import common.ext.utils.ActivityHelper
import common.util.helper.ClickHelper
import app.city.data.SpUtils
import java.util.Date

class CleanAnimStarter(private val fragment: PhoneCleanFragment) :
    ClickHelper.Action {
    override fun runAnimation() {
        val testAnim = AnimationUtils.loadAnimation(fragment.activity, 2130771982)
        fragment.requireView().findViewById<TextView>(R.id.tv_phone_clean_sjjw).startAnimation(testAnim)
        testAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                ActivityHelper.checkCoolingTime(fragment.requireActivity()) {
                    if (Date().time - SpUtils.getInstance()
                            .getLong("cooling_time") < 5 * 60 * 1000
                    ) {
                        val intent = Intent(fragment.requireActivity(), CleanActivity::class.java)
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
