/*
 * Shows an about screen whose layout comes from getLayoutId. Its setup hooks make the back button
 * close the screen, pass the top layout to loadGGNative and fill in the title and version text.
 */
package com.lanretec.oksd.agreement

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.loadGGNative
import app.city.data.VersionInfo
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.about_activity
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }


    override fun initListeners() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        loadGGNative(rlTop)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "关于我们"
        val tvVersion = findViewById<TextView>(R.id.tv_version)

        // The version name gets a "V" prefix, so a version name of 1.2.0 shows as V1.2.0.
        tvVersion.text = "V" + VersionInfo.getAppVersionName()
    }

}
