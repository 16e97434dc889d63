/*
 * Shows an intro screen whose detect button leads on to the battery loading screen. Two containers
 * are handed to loadGGNative, and the back arrow simply closes the screen.
 */
package com.lanretec.oksd.battery2

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.loadGGNative
import app.city.data.ClickHelper
import app.util2.loadFull
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R

class BatteryIntroActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_intro
    }

    override fun initViews(savedInstanceState: Bundle?) {

        findViewById<ConstraintLayout>(R.id.rl_top).let{
            loadGGNative(it)
        }

        findViewById<FrameLayout>(R.id.fl_a_conta).let {
            loadGGNative(it)
        }

        findViewById<ImageView>(R.id.iv_back).let {
            it.setOnClickListener {
               finish()
            }
        }


        //加载检测按钮
        findViewById<TextView>(R.id.tv_jiance).let {
            ClickHelper.bindClick(it, object : ClickHelper.Action{
                override fun onClick() {
                    // The next screen opens only when loadFull runs this block. finish() then
                    // drops the intro, so pressing back on the loading screen does not return
                    // here.
                    loadFull {
                        startActivity(Intent(this@BatteryIntroActivity, BatteryLoadingActivity::class.java))
                        finish()
                    }
                }
            })
        }
    }

    override fun initListeners() {
    }


}
