/*
 * Runs a timed three-step check screen. A tap on the start button is accepted only while its text
 * is one of two idle labels; it plays a video ad, and when that finishes, startDetection resets
 * three progress rows and starts a one-second RxJava timer. Ticks 2 and 4 finish rows one and two,
 * and completion finishes row three and sets a label that allows the next tap. The button's own
 * text is the only running/idle state, views come from findView's cache, and the timer's
 * Disposable is disposed on back and on destroy.
 */
package com.lanretec.oksd.battery2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanretec.oksd.xcsd.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.ys.clear.yjwjgl.R

import java.util.concurrent.TimeUnit

import app.util2.loadGGNative
import app.city.data.ClickHelper
import app.city.data.ToastUtils
import app.util2.loadGGVideo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class DetectionActivity : BaseActivity() {
    /**
     * Created on the first findView call and then kept for the activity's life.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Holds the subscription from the latest startDetection call so that onBackPressed and
     * onDestroy can stop its ticks.
     */
    private var disposable: Disposable? = null
    override fun initViews(bundle: Bundle?) {
        MobclickAgent.onEvent(this,"aqtest")
        //Banner Ad
        loadGGNative(findView<RelativeLayout>(R.id.rl_main_top))
        //Return
        ClickHelper.bindClick(findView<ImageView>(R.id.iv_back), object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })
        //Safety testing
        ClickHelper.bindClick(findView<TextView>(R.id.tv_start), object : ClickHelper.Action {
            override fun onClick() {

                // During a run the button shows a third label, so any text other than the two idle
                // labels means a run is active and the tap only shows a toast.
                if(findView<TextView>(R.id.tv_start).text.toString() != "开始检测" &&
                    findView<TextView>(R.id.tv_start).text.toString()!="再次检测"){//In the detection
                    ToastUtils.showShort("正在检测中...")
                    return
                }

                //Play Video Ad
                loadGGVideo {
                    // The run starts inside the loadGGVideo callback, so nothing begins until that
                    // callback is invoked.
                    startDetection()
                }


            }
        })
    }

    private fun startDetection() {
        //Detection Start
        findView<TextView>(R.id.tv_start).text = "检测中"

        findView<TextView>(R.id.tv_progress_name_1).setText("待检查")
        findView<TextView>(R.id.tv_progress_name_2).setText("待检查")
        findView<TextView>(R.id.tv_progress_name_3).setText("待检查")

        findView<ImageView>(R.id.iv_progress_complate_1).visibility = View.GONE
        findView<ImageView>(R.id.iv_progress_complate_2).visibility = View.GONE
        findView<ImageView>(R.id.iv_progress_complate_3).visibility = View.GONE

        findView<ProgressBar>(R.id.progressbar_1).visibility = View.VISIBLE
        findView<ProgressBar>(R.id.progressbar_2).visibility = View.VISIBLE
        findView<ProgressBar>(R.id.progressbar_3).visibility = View.VISIBLE

       // intervalRange(0, 7, 0, 1, SECONDS) emits 0 at once and then 1 to 6 a second apart, so
       // tick 2 arrives at about 2 s, tick 4 at about 4 s, and completion comes after tick 6 at
       // about 6 s. observeOn puts these callbacks on the main thread so they may touch views.
       disposable =  Observable.intervalRange(0, 7, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object :Consumer<Long>{
                override fun accept(aLong: Long?) {
                    // Only ticks 2 and 4 change the screen; every other tick does nothing.
                    if (aLong == 2L) {
                        //Detection Completed 1
                        findView<TextView>(R.id.tv_progress_name_1).text = "安全"
                        findView<ImageView>(R.id.iv_progress_complate_1).visibility =
                            View.VISIBLE
                        findView<ProgressBar>(R.id.progressbar_1).visibility = View.GONE

                    } else if (aLong == 4L) {
                        //Detection Completed 2
                        findView<TextView>(R.id.tv_progress_name_2).text = "安全"
                        findView<ImageView>(R.id.iv_progress_complate_2).visibility =
                            View.VISIBLE
                        findView<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
                    }

                }
            })

            .doOnComplete(object :Action{
                override fun run() {

                   // Setting this idle label again lets the check in the tap handler accept the
                   // next tap.
                   findView<TextView>(R.id.tv_start).text = "再次检测"
                    findView<TextView>(R.id.tv_progress_name_3).text = "安全"
                    findView<ImageView>(R.id.iv_progress_complate_3).visibility =
                        View.VISIBLE
                    findView<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
                }
            }).subscribe()
    }

    /**
     * The result is an unchecked cast to T, so asking for the wrong view type fails at the caller
     * with a ClassCastException.
     */
    private fun <T : View?> findView(viewId: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]//inspect cache
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view as T
    }

    override fun initListeners() {

    }


    override fun getLayoutId(): Int {
        return R.layout.activity_detection
    }


    override fun onBackPressed() {
        // Disposing before leaving stops pending ticks from updating views after the screen
        // closes; onDestroy disposes again for exits that skip this method.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
