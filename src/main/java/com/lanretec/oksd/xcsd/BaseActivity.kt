package com.lanretec.oksd.xcsd

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.ocr.sdk.R
import com.gyf.immersionbar.ImmersionBar

import app.city.data.ActivityStack

/**
 * Base class for activities
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//Set to portrait
        } catch (e: Exception) {
        }
        ActivityStack.getInstance().addActivity(this)//Add the activity to the stack
        initStatusBar()
        initActivity(savedInstanceState)
    }


    /**
     * Initialize the activity
     */
    protected open fun initActivity(savedInstanceState: Bundle?) {
        initViews(savedInstanceState)
        initListeners()
    }

    /**
     * Initialize the status bar
     */
    protected open fun initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.trans_main).init()
    }


    override fun onDestroy() {
        super.onDestroy()
        //Remove the activity from the stack when destroyed
        ActivityStack.getInstance().removeActivity(this)
    }


    /**
     * Get the layout ID
     */
    protected abstract fun getLayoutId(): Int

    /**
     * Initialize views
     */
    protected abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * Initialize listeners
     */
    protected abstract fun initListeners()


}
