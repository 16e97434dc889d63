/*
 * Shows how many documents, audio files, images and videos are on the device, plus how full
 * storage is, and opens a launcher for each category. refreshCounts is the entry point, called on
 * creation and on every activity result. With storage access it first shows the counts cached in
 * MMKV, then loadStorageStatistics rescans on an IO thread, caches the new counts and redraws on
 * the main thread through updateCountViews. The four count fields are shared by the cache load,
 * the background scan and the view update.
 */
package com.lanretec.oksd.battery2

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.city.data.ClickHelper
import app.city.data.MmkvUtils
import app.city.data.NumberUtils
import app.media.data.MediaRepository as MediaFileManager
import app.util2.getAvailableStorageSize
import app.util2.getTotalStorageSize
import app.util2.hasStorageAccess
import app.util2.loadGGNative
import com.lanretec.oksd.zsdw.StoragePictureLauncher
import com.lanretec.oksd.zsdw.StorageAudioLauncher
import com.lanretec.oksd.zsdw.StorageVideoLauncher
import com.lanretec.oksd.xcsd.BaseActivity
import com.ui.widget.CircleProgressView
import com.vbgf.bbvc.SpanBuilder
import com.ys.clear.yjwjgl.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

class StorageCleanActivity : BaseActivity() {
    /**
     * Written by the background scan on an IO thread and read on the main thread only after the
     * scan completes; starts at 0 until a cached or scanned value arrives.
     */
    internal var audioCount = 0
    internal var fileCount = 0
    internal var videoCount = 0
    internal var pictureCount = 0

    /**
     * Any returning activity, including the all-files-access settings screen opened by
     * checkStoragePermission, reloads the counts, so newly granted access or deleted files show
     * up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshCounts()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_storage_clean
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The back image and each category tile are bound through ClickHelper; the documents tile
        // gets a PermissionRequest instead of a launcher.
        loadGGNative(findViewById<View>(R.id.ll_home_top) as RelativeLayout)
        ClickHelper.bindClick(findViewById<View>(R.id.iv_clear_rubbish_loading_back) as ImageView, object : ClickHelper.Action {
            override fun onClick() {
                finish()
            }
        })

        // 音频
        ClickHelper.bindClick(findViewById<View>(R.id.cty_audio) as ConstraintLayout, StorageAudioLauncher(this))
        // 视频
        ClickHelper.bindClick(findViewById<View>(R.id.cty_video) as ConstraintLayout, StorageVideoLauncher(this))
        // 文档
        ClickHelper.bindClick(findViewById<View>(R.id.cty_fifle) as ConstraintLayout, PermissionRequest(this))
        // 图片
        ClickHelper.bindClick(findViewById<View>(R.id.cty_picture) as ConstraintLayout, StoragePictureLauncher(this))

        // Runs once at creation so the views show cached or zero counts right away.
        refreshCounts()
    }

    override fun initListeners() {}
    /**
     * On Android 11 and later without all-files access, shows a dialog; confirming opens the
     * settings page for a result with requestCode. In that branch the callback is never invoked,
     * even if access is granted later. On older versions, or once access is held, the callback
     * runs at once.
     */
    fun checkStoragePermission(requestCode: Int = 1001, callback: (() -> Unit)? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("本程序需要您同意允许访问所有文件权限")
            builder.setPositiveButton("确定") { dialog, which ->
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                startActivityForResult(intent, requestCode)
            }
            builder.show()
        } else {
            callback?.invoke()
        }
    }

    @SuppressLint("CheckResult")
    fun loadStorageStatistics() {
        // The Flowable emits no items and only signals completion, so the backpressure strategy
        // never comes into play. The subscription is not kept, which is why the CheckResult lint
        // check is suppressed.
        Flowable.create(object : FlowableOnSubscribe<Int> {

            override fun subscribe(it: FlowableEmitter<Int>) {
                // A null document list counts as 0; the other three lists are used as returned.
                fileCount =
                    MediaFileManager.getInstance(this@StorageCleanActivity).listDocuments(0)?.size ?: 0
                audioCount = MediaFileManager.getInstance(this@StorageCleanActivity).listAudios().size
                pictureCount = MediaFileManager.getInstance(this@StorageCleanActivity).listImages().size
                videoCount = MediaFileManager.getInstance(this@StorageCleanActivity).listVideos().size

                // Caching the counts lets the next refreshCounts show them immediately, before a
                // rescan finishes.
                MmkvUtils.put("fifleNumber",fileCount)
                MmkvUtils.put("audioNumber",audioCount)
                MmkvUtils.put("pictureNumber",pictureCount)
                MmkvUtils.put("videoNumber",videoCount)

                // 统计完成，交给主线程更新 UI
                it.onComplete()
            }
        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(object : Action {
                override fun run() {
                    updateCountViews()// 更新 UI，将统计结果显示在 View 上
                }
            })
            .subscribe()
    }

    internal fun updateCountViews() {
        findViewById<TextView>(R.id.tv_picture_number).text = "$pictureCount" + "张"
        findViewById<TextView>(R.id.tv_audio_number).text = "$audioCount" + "个"
        findViewById<TextView>(R.id.tv_fifle_number).text = "$fileCount" + "个"

        val totalSize = getTotalStorageSize()
        // The maximum and the progress are each scaled separately by getUnitIndex. The progress
        // value is rounded to 2 places and then truncated to an Int.
        findViewById<CircleProgressView>(R.id.cp_slim).setMaxValue(getUnitIndex(getTotalStorageSize().toFloat(), 1024f).toFloat())
        findViewById<CircleProgressView>(R.id.cp_slim).setProgressValue(
            NumberUtils.round(
                getUnitIndex(
                    (totalSize - getAvailableStorageSize()).toFloat(),
                    1024f
                ), 2
            ).toInt()
        )
        // Ratio of the scaled used size to the scaled total size, with 2 passed as the scale. For
        // example, 40 over 64 gives 0.625, and the %.0f format below shows it as a whole
        // percentage.
        var danse: Double = NumberUtils.divide(
            getUnitIndex(
                (totalSize - getAvailableStorageSize()).toFloat(),
                1024f
            ).toFloat(),
            getUnitIndex(getTotalStorageSize().toFloat(), 1024f).toFloat(),
            2
        );



        findViewById<TextView>(R.id.tv_slim).text = java.lang.String.format("%.0f", (danse*100)) + "%"

        // Each line reads label, count, unit. The label and unit use the battery_text color and
        // the count uses the parsed hex color.
        SpanBuilder.with(findViewById<TextView>(R.id.tv_audio_number_one))
            .append("总计存储音频")
            .setForegroundColor(resources.getColor(R.color.battery_text))
            .append(audioCount.toString())
            .setForegroundColor(Color.parseColor("#F4422E"))
            .append("个")
            .setForegroundColor( resources.getColor(R.color.battery_text))
            .create()

        SpanBuilder.with(findViewById<TextView>(R.id.tv_video_numbe))
            .append("总计存储视频")
            .setForegroundColor(resources.getColor(R.color.battery_text))
            .append(videoCount.toString())
            .setForegroundColor(Color.parseColor("#F4422E"))
            .append("个")
            .setForegroundColor( resources.getColor(R.color.battery_text))
            .create()

        SpanBuilder.with(findViewById<TextView>(R.id.tv_fifle_number_one))
            .append("总计存储文档")
            .setForegroundColor(resources.getColor(R.color.battery_text))
            .append(fileCount.toString())
            .setForegroundColor(Color.parseColor("#F4422E"))
            .append("个")
            .setForegroundColor( resources.getColor(R.color.battery_text))
            .create()

        SpanBuilder.with(findViewById<TextView>(R.id.tv_picture_number_one))
            .append("总计存储图片")
            .setForegroundColor(resources.getColor(R.color.battery_text))
            .append(pictureCount.toString())
            .setForegroundColor(Color.parseColor("#F4422E"))
            .append("张")
            .setForegroundColor( resources.getColor(R.color.battery_text))
            .create()
    }

    /**
     * Cached values are shown only when access is held. Without access the fields keep whatever
     * they already hold, which is 0 on first open.
     */
    fun refreshCounts() {
        if (hasStorageAccess(this)) {
            fileCount = MmkvUtils.getInt("fifleNumber")
            audioCount = MmkvUtils.getInt("audioNumber")
            pictureCount = MmkvUtils.getInt("pictureNumber")
            videoCount = MmkvUtils.getInt("videoNumber")

            updateCountViews()// 在主线程更新 UI
            // Started after the cached draw so the screen is never blank while the scan runs.
            loadStorageStatistics()
        } else {
            updateCountViews()// 在主线程更新 UI
        }
    }

    // Divides by unitSize (at most four times) while the value exceeds it; returns the scaled value.
    fun getUnitIndex(bytes: Float, unitSize: Float): Int {
        var bytes = bytes
        var index = 0
        // The value must be strictly greater than unitSize to be divided, so exactly 1024 stays
        // 1024. For example, 5,000,000 with unit 1024 becomes 4882.8 and then 4.77, and returns 4.
        while (bytes > unitSize && index < 4) {
            bytes /= unitSize
            index++
        }
        // toInt truncates toward zero, so any fractional part is dropped.
        return bytes.toInt()
    }
}
