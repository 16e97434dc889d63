/*
 * Plays a Lottie animation and, when it reaches its end, replaces itself with the charging screen.
 * The top container goes to loadGGNative, and the back arrow leaves before the animation ends.
 */
package com.lanretec.oksd.battery2

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.loadGGNative
import com.airbnb.lottie.LottieAnimationView
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R

class BatteryLoadingActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_loading
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ConstraintLayout>(R.id.rl_top).let{
            loadGGNative(it)
        }

        findViewById<ImageView>(R.id.iv_back).let {
            it.setOnClickListener {
                finish()
            }
        }

        //动画
        findViewById<LottieAnimationView>(R.id.lottie_battery_life_warn_loading).let {
                            it.addAnimatorUpdateListener {
                                        // The update listener runs on every frame, so only the
                                        // frame where animatedFraction is exactly 1 opens the
                                        // charging screen. finish() keeps this loading screen off
                                        // the back stack.
                                        if(it.animatedFraction==1f){
                                            startActivity(Intent(this@BatteryLoadingActivity,
                                                BatteryChargingActivity::class.java))
                                            finish()
                                        }
                                    }
        }

    }

    override fun initListeners() {
    }


}
