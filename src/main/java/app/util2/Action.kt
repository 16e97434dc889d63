/*
 * Gathers Activity and View extensions and top-level helpers for permission checks and requests,
 * storage size queries, an installed-app list, a delete confirmation, and a stored diary id. The
 * loadX callback helpers run the given callback at once, so flows such as deleteFileDialog go
 * straight on to their caller's callback. checkPermisssion builds on hasPermissions, which calls
 * isPermissionGranted against App.instance, so that instance must exist before these checks run.
 * Storage figures come from StatFs on the data directory, and the diary id is kept in MmkvUtils
 * under one key.
 */
package app.util2

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.permission.request.PermissionRequester
import app.permission.request.PermissionResult
import app.ui.dialog.CharKeyUtils
import app.city.data.MmkvUtils
import app.ui.dialog.ConfirmDeleteDialog
import app.ui.dialog.NoticeDialog
import com.dfcx.xcvf.App
import com.obvivik.weather.AppInfo
import com.ys.clear.yjwjgl.R
import java.util.Collections
import io.reactivex.functions.Consumer

fun Activity.loadGGNative(viewGroup: ViewGroup, index: Int = 0) {
}

/**
 * Shows ConfirmDeleteDialog for count items. The callback runs only after confirm, by way of
 * loadGGVideo, and a null callback is allowed.
 */
fun Activity.deleteFileDialog(count: Int, callback: (() -> Unit)?) {
    ConfirmDeleteDialog(this, count).apply {
        setOnConfirmListener(object : ConfirmDeleteDialog.OnConfirmListener {
            override fun onConfirm() {
                loadGGVideo {
                    callback?.invoke()
                }
            }
        })
    }.show()
}

/**
 * Returns up to size non-system apps in shuffled order. The size check runs before an app is
 * added, so size 3 stops the loop once three entries exist. Size 0 breaks on the first non-system
 * app, and a negative size never stops early. Apps are skipped when they have this app's own
 * package, one of the other two listed packages, a null icon or an empty label.
 */
fun FragmentActivity.getAppList(size: Int): List<AppInfo> {
    val appList = mutableListOf<AppInfo>()
    val pm: PackageManager = packageManager
    val applicationInfoList = pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)

    for (appInfo in applicationInfoList) {
        if (appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
            continue
        }////跳过非第三方应用
        val appName: String = appInfo.loadLabel(pm).toString() ////应用名
        val packageName: String = appInfo.packageName //包名
        val appIcon = appInfo.loadIcon(pm) //图标
        if (appList.size == size) {
            break
        }

        //去除这3个应用
        if (packageName.equals("com.ys.clear.yjwjgl") ||
            packageName.equals("com.cmic.mmnes") ||
            packageName.equals("com.xd.clear.photosynthesis") ||
            appIcon == null //图标为空不要
        ) {
            continue
        }

        //过滤应用名 为空
        if (appName.isNullOrEmpty()) {
            continue
        }

        appList.add(AppInfo(appName, packageName, appIcon, false))
    }

    // When nothing passes the filters, four fixed entries with bundled icons and empty package
    // names are added instead, so the caller never gets an empty list.
    if (appList.size == 0) {
        appList.add(
            AppInfo(
                "微信",
                "",
                resources.getDrawable(R.mipmap.wx, null),
                false
            )
        )
        appList.add(
            AppInfo(
                "抖音",
                "",
                resources.getDrawable(R.mipmap.dy, null),
                false
            )
        )
        appList.add(
            AppInfo(
                "支付宝",
                "",
                resources.getDrawable(R.mipmap.zfb, null),
                false
            )
        )
        appList.add(
            AppInfo(
                "钉钉",
                "",
                resources.getDrawable(R.mipmap.dd, null),
                false
            )
        )
    }
    Collections.shuffle(appList)
    println("返回数据的个数${appList.size}")
    return appList
}

/**
 * Builds three fixed labelled entries, each with no icon, no package name and an unchecked state.
 */
fun FragmentActivity.getPhoneSpeedList(): List<AppInfo> {
    val list = mutableListOf<AppInfo>()
    list.add(AppInfo("清理占用内存", "", null, false))
    list.add(AppInfo("优化进程", "", null, false))
    list.add(AppInfo("调整手机设置", "", null, false))
    return list
}

/**
 * Below API 23 permissions are granted at install time, so true is returned without a check. From
 * API 23 on, the state is read through the application instance.
 */
fun isPermissionGranted(s: String): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
    } else {
        ContextCompat.checkSelfPermission(
            App.instance,
            s
        ) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * Runs the callback straight away on the calling thread. A null callback does nothing.
 */
fun Activity.loadInter(callback: (() -> Unit)? = null) {
    callback?.invoke()
}

fun Activity.loadGGVideo(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.loadReward(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.loadGGIn(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun Activity.loadFull(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun View.hideSoftInput() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * The listener's view is cast back to T, so block receives the receiver's own type without a cast
 * at the call site.
 */
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(it as T) }

/** Runs the block unless the activity is finishing or gone */
fun Activity.proceed(block: () -> Unit) {
    if (!isFinishing && !isDestroyed) block()
}

/**
 * Stops at the first permission that is not granted. An empty argument list returns true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    permissions.forEach {
        if (!isPermissionGranted(it)) {
            return false
        }
    }
    return true
}

/**
 * From API 30 only all-files access counts. Before that, false is returned only when both read and
 * write are denied, so holding either one alone yields true.
 */
fun hasStorageAccess(context: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return Environment.isExternalStorageManager()
    } else if (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        != android.content.pm.PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        != android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        return false
    }

    return true
}

/**
 * When every permission is already held, onGranted runs at once and no UI appears. Otherwise
 * CharKeyUtils is shown, and only its click starts the system request. A granted result runs
 * onGranted, and any other result shows NoticeDialog.
 */
fun FragmentActivity.checkPermisssion(
    permissions: Array<String>,
    onGranted: (() -> Unit)?
) {
    if (hasPermissions(*permissions)) {
        onGranted?.invoke()
        return
    }
    CharKeyUtils(this).apply {
        setListener(object : CharKeyUtils.Listener {
            override fun onClick() {
                PermissionRequester(this@checkPermisssion).requestPermissions(*permissions)
                    .subscribe(object : Consumer<PermissionResult> {
                        override fun accept(action: PermissionResult) {
                            if (action.granted) {
                                onGranted?.invoke()
                            } else {
                                NoticeDialog(this@checkPermisssion, 0).show()
                            }
                        }
                    })
            }
        })
    }.show()
}

private val STORAGE_PERMISSIONS =
    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)


fun getStoragePermissions(): Array<String> {
    return STORAGE_PERMISSIONS
}

// 获取磁盘可用空间
fun getAvailableStorageSize(): Long {
    val path = Environment.getDataDirectory().path
    val fileStats = StatFs(path)
    // Both factors are widened to Long before multiplying, so 4096-byte blocks times 1,000,000
    // free blocks gives 4,096,000,000 bytes without Int overflow.
    val perSize = fileStats.blockSize.toLong()
    //获取内部磁盘可用数量
    val availableNums = fileStats.availableBlocks.toLong()
    return perSize * availableNums
}

// 获取磁盘总容量
fun getTotalStorageSize(): Long {
    val path = Environment.getDataDirectory().path
    val fileStats = StatFs(path)
    // 单位Bytes
    val perSize: Long = fileStats.blockSize.toLong()
    //获取内部磁盘总数量
    val totalNums: Long = fileStats.blockCount.toLong()
    // Uses the same product with the total block count, giving the full data partition size in
    // bytes.
    return perSize * totalNums
}

/**
 * Stored under the diary_id key, which getDiaryId reads back.
 */
fun setDiaryId(id: Int) {
    MmkvUtils.put("diary_id", id)
}

fun getDiaryId(): Int {
    return MmkvUtils.getInt("diary_id")
}
