/*
 * Lists the device's installed non-system apps in a vertical RecyclerView, and on a tap shows a
 * dialog with the app's icon whose confirm button opens the system uninstall screen for that
 * package. initViews loads ads, wires the close button and runs showScanResult, which swaps the
 * scanning view for the info view and fills the list. loadApps rebuilds appList from the package
 * manager and hands it to the adapter, and onResume runs it again so the list reflects uninstalls
 * made while away.
 */
package com.lanretec.oksd.battery2

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util2.loadGGNative
import app.util2.loadInter
import app.city.data.ClickHelper
import app.ui.dialog.AppIconDialog
import com.obvivik.weather.AppInfo
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.MenuAdapter
import com.ys.clear.yjwjgl.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.o_a_uninstall.*

class UninstallActivity : BaseActivity() {
    private var adapter: MenuAdapter? = null
    var appList: MutableList<AppInfo> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.o_a_uninstall
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return, for example after the uninstall screen closes, so a removed app
        // drops out of the list.
        loadApps()
    }


    override fun initListeners() {

        adapter = com.jalmefen.cvfd.MenuAdapter(this)
        recycle.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycle.adapter = adapter
        // The dialog needs item.icon to be non-null; loadApps only adds entries whose icon was
        // loaded.
        adapter?.itemClickListener = { position, item ->
            var appIconDialog = AppIconDialog(this, item.icon!!)
            appIconDialog.setConfirmListener(object : AppIconDialog.Action { override fun onClick() {
                 try {
                    // Builds a "package:<name>" URI, which ACTION_DELETE needs to know which app
                    // to remove; a failure to start it is swallowed and the dialog simply does
                    // nothing.
                    val packageURI = Uri.fromParts("package", item.package_name, null)
                    val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
                    startActivity(uninstallIntent)
                } catch (e: Exception) {
                 }
            } })
            appIconDialog.show()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {

        loadGGNative(rl_waste)
        loadInter()

        ClickHelper.bindClick(im_finish, object : ClickHelper.Action { override fun onClick() { onBackPressed() } })
        showScanResult()
    }

    fun showScanResult() {
        // The Flowable completes at once, so doOnComplete runs a single time on the main thread,
        // where touching views is allowed.
        Flowable.create<Int>({ it.onComplete() }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {

            rl_scaning.visibility = View.GONE
            ll_info.visibility = View.VISIBLE
            loadApps()
        }.subscribe()
    }

    fun loadApps() {
        // Clears in place first, because the list is rebuilt from scratch on each call.
        if (appList.isNotEmpty()) appList.clear()
        val packageManager = packageManager
        val packages = packageManager.getInstalledPackages(0)
        for (packageInfo in packages) {
            // Skips any app with the FLAG_SYSTEM bit set, so only user-installed apps reach the
            // filters below.
            if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) continue
            val appName = packageManager.let { packageInfo.applicationInfo.loadLabel(it).toString() }
            var isSystem = false
            val pkgName = packageInfo.applicationInfo.packageName
            val iconDrawable = packageInfo.applicationInfo.loadIcon(packageManager)


            // Only user apps with an icon and a label, excluding this app and the listed package
            if (pkgName != "com.ys.clear.yjwjgl" &&
                    pkgName != "com.cmic.mmnes" &&
                    packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0 &&
                !pkgName.equals("com.ys.clear.yjwjgl") &&
                    iconDrawable != null) {
                // An app with a null or empty label is marked as system and left out of the list.
                if (appName == null || appName.isEmpty()) isSystem = true
                if (!isSystem) {

                    appList.add(AppInfo(appName, pkgName, iconDrawable))

                }

            }
        }
        // Replaces appList with a new list, so the adapter always receives the deduplicated copy.
        appList = removeDuplicates(appList)

        adapter?.setList(appList)


    }

    // Deduplication goes through a HashSet, so it depends on AppInfo's equals and hashCode, and
    // the result follows the set's iteration order rather than install order.
    fun removeDuplicates(list: List<AppInfo>): MutableList<AppInfo> {
        val hashSet: HashSet<AppInfo> = HashSet<AppInfo>(list)
        val arrayList: ArrayList<AppInfo> = ArrayList<AppInfo>()
        arrayList.addAll(hashSet)
        return arrayList
    }


}
