/*
 * Runs a timed four-step progress display, shows how full the data partition is, and then unlocks
 * three menu rows. initViews disables the rows, fills the usage score and text from StatFs, and
 * calls startScan. startScan emits step indices 0 to 3 on an io thread at 2-second intervals and
 * updates each step's views on the main thread. On completion it resets the icons, enables the
 * rows and calls bindMenuClicks. scanDisposable is shared with onBackPressed, which disposes it so
 * a cancelled run skips the completion block.
 */
package com.lanretec.oksd.battery2

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.city.data.ClickHelper
import app.city.data.MmkvUtils
import app.util2.loadGGNative
import app.util2.loadInter
import com.lanretec.oksd.xcsd.BaseActivity
import com.ui.widget.CoolTextView
import com.ys.clear.yjwjgl.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat

class ScanActivity : BaseActivity() {
    /**
     * Stays null until startScan subscribes. Disposing it marks the emitter cancelled, which the
     * loop checks on each pass.
     */
    private var scanDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        // 布局资源 id
        return R.layout.activity_scan
    }

    override fun onBackPressed() {
        // 当用户按下返回时，停止扫描任务
        scanDisposable?.dispose()
        // Disposing before finishing ends the loop at its next isCancelled check or through the
        // InterruptedException branch, and the cancelled check then skips onComplete.
        super.onBackPressed()
    }

    override fun initListeners() {
    }

    fun startScan() {
        // 依次发出各扫描步骤
        scanDisposable = Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            val type = intArrayOf(0)
            // The loop body emits first and sleeps after. Step 0 appears at once, 1 at about 2 s,
            // 2 at 4 s and 3 at 6 s, and completion fires after the last sleep, at about 8 s.
            while (type[0] < 4 && !emitter.isCancelled) {
                emitter.onNext(type[0])
                type[0]++
                try {
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    // An interrupted sleep ends the loop early; onComplete still fires unless the
                    // emitter was cancelled.
                    break
                }
            }
            // Skipping onComplete after a back press keeps the completion block from touching
            // views or binding clicks on a finishing activity.
            if (!emitter.isCancelled) {
                emitter.onComplete()
            }
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(object : Consumer<Int> {
                // This runs on the main thread because of observeOn, so touching views here is
                // allowed. Each index marks only its own row: it shows the check icon and hides
                // that row's spinner and arrow. Row 0 gets a different label from rows 1 to 3.
                override fun accept(integer: Int?) {
                    // 根据不同的步骤更新相应的视图
                    when (integer) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_progress_name_0).text = "查杀"
                            findViewById<ImageView>(R.id.iv_progress_complate_0).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressbar_0).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_next_0).visibility = View.GONE
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_progress_name_1).text = "扫描完成"
                            findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_next_1).visibility = View.GONE
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_progress_name_2).text = "扫描完成"
                            findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_next_2).visibility = View.GONE

                        }
                        3 -> {
                            findViewById<TextView>(R.id.tv_progress_name_3).text = "扫描完成"
                            findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_next_3).visibility = View.GONE
                        }
                    }
                }
            })
            .doOnComplete(object : Action {
                // Runs once, after index 3. All four check icons are hidden, and arrows come back
                // only for rows 1 to 3, so row 0's arrow stays hidden. The three rows disabled in
                // initViews are re-enabled.
                override fun run() {
                    // 扫描完成后的操作
                    findViewById<TextView>(R.id.tv_scan_state).text = "扫描完成"
                    findViewById<TextView>(R.id.tv_stop).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_progress_complate_0).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_next_1).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_next_2).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_next_3).visibility = View.VISIBLE
                    
                    // 启用功能
                    findViewById<LinearLayout>(R.id.ll_azb).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_sptp).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_ypwj).isEnabled = true
                    
                    // 绑定点击事件
                    bindMenuClicks()
                }
            })
            .subscribe()
    }

    /**
     * 绑定功能菜单的点击事件
     */
    internal fun bindMenuClicks() {
        // Load ad
        loadInter { }

        // In this class bindMenuClicks is called only from the completion block, so the rows get
        // click handlers only after the steps finish. Each handler is built with this activity.
        ClickHelper.bindClick(
            findViewById(R.id.ll_azb),
            PlainStoragePermissionRequest(this)
        )

        ClickHelper.bindClick(
            findViewById(R.id.ll_sptp),
            ManageStorageRequest(this)
        )

        ClickHelper.bindClick(
            findViewById(R.id.ll_ypwj),
            MediaStoragePermissionRequest(this)
        )

    }

    /**
     * 界面初始化
     */
    override fun initViews(bundle: Bundle?) {
        // Mark isFirst
        MmkvUtils.put("isFirst", true)
        
        // Setup waste ad
        loadGGNative(findViewById(R.id.rl_waste))
        
        // Handle back buttons
        ClickHelper.bindClick(
            findViewById(R.id.rl_waste),
            object : ClickHelper.Action {
                // Both the ad area and the stop text go through onBackPressed, so they also
                // dispose the running steps.
                override fun onClick() { onBackPressed() }
            }
        )
        ClickHelper.bindClick(
            findViewById(R.id.tv_stop),
            object : ClickHelper.Action {
                override fun onClick() { onBackPressed() }
            }
        )

        // 禁用功能直到扫描完成
        findViewById<LinearLayout>(R.id.ll_azb).isEnabled = false
        findViewById<LinearLayout>(R.id.ll_sptp).isEnabled = false
        findViewById<LinearLayout>(R.id.ll_ypwj).isEnabled = false

        // 设置内存信息
        val totalMemory = getTotalMemory() * 1.0f
        // gb is 2^30 bytes. Example: a total of 64 GiB with 16 GiB available gives empCount 48.0,
        // and the text reads "已用/共：48.0GB/64.0GB". The "#.0" pattern prints 0.5 as ".5".
        val gb: Float = 1024f * 1024 * 1024
        val empCount = ((getTotalMemory() - getAvailableMemory()) * 1.0f) / gb

        // The score is the used share of the data partition as a whole percent, truncated by
        // toInt: 48/64 gives 75. If the total were 0, the float division would give NaN, and toInt
        // turns that into 0.
        findViewById<CoolTextView>(R.id.tv_opt_score)
            .text = ((((getTotalMemory() - getAvailableMemory()) * 1.0f) / getTotalMemory()) * 1.0f * 100).toInt().toString()

        findViewById<TextView>(R.id.tv_av_tot_memory)
            .text = "已用/共：" + DecimalFormat("#.0").format(empCount) + "GB/" + DecimalFormat("#.0").format(totalMemory / gb) + "GB"

        // 开始扫描
        startScan()
    }
    /**
     * 获取手机可用内存
     */
    fun getAvailableMemory(): Long {
        // StatFs on the data directory measures storage on that partition, not RAM.
        val data = Environment.getDataDirectory()
        val statFs = StatFs(data.path)
        // The block size and count are converted to Long before multiplying, so large partitions
        // cannot overflow Int.
        val size = statFs.blockSize.toLong()
        val available = statFs.availableBlocks.toLong()
        return available * size
    }

    /**
     * 获取手机内存大小
     */
    fun getTotalMemory(): Long {
        val data = Environment.getDataDirectory()
        val statFs = StatFs(data.path)
        val size = statFs.blockSize.toLong()
        // The total counts every block, while getAvailableMemory counts only blocks available to
        // apps, so their difference also includes reserved blocks.
        val total = statFs.blockCount.toLong()
        return total * size
    }

    /**
     * 请求所有文件访问权限
     * @param requestCode 请求码
     * @param onGranted 权限已授予时的回调
     */
    fun requestAllFilesAccess(requestCode: Int = 1001, onGranted: (() -> Unit)? = null) {
        // On API 30 and above, the callback runs immediately only if the app already manages
        // external storage. Otherwise a dialog offers the settings page, and onGranted is not
        // called on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11+ (R)
            if (Environment.isExternalStorageManager()) {
                onGranted?.invoke() // 权限已授予，执行回调
            } else {
                // 权限未授予，启动设置页面
                AlertDialog.Builder(this).setMessage("本程序需要您同意允许访问所有文件权限").
                setPositiveButton("确定",object : DialogInterface.OnClickListener {
                    override fun onClick(di:DialogInterface, i:Int) {
                        val intent =Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        // requestCode defaults to 1001, so a caller that wants to match the result
                        // must use the same code.
                        startActivityForResult(intent, requestCode)
                    }
                }).show()
            }
        } else {
            // 低于 Android 11，通常不需要此特殊权限，执行回调
            onGranted?.invoke()
        }
    }
}
