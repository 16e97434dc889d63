/*
 * Builds the profile screen and its settings rows, watches for app updates and runs the logout
 * flow. initData logs a "setting" event, calls loadGGNative on the top layout and loadInter, sets
 * the title, binds each row to a handler object that receives this fragment, and mirrors the
 * stored switch state into a checkbox. initViews observes the repository's update config and turns
 * each value into an update dialog or a toast. showLogoutDialog's confirm posts logoutRunnable on
 * mainHandler three seconds later, and that runnable ends the session.
 */
package com.lanretec.oksd.agreement

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.obvivik.weather.ConfigItem
import com.obvivik.weather.VersionInfo
import com.google.gson.Gson
import com.lanretec.oksd.xcsd.ViewModelFragment
import com.umeng.analytics.MobclickAgent
import com.weather.repository.UpdateRepository
import com.ys.clear.yjwjgl.R
import app.client.legal.net.AgreementStore
import app.prefs.store.SwitchSettings
import app.ui.dialog.CancelAccountDialog
import app.ui.dialog.RevokeConsentDialog
import app.ui.dialog.UpdateDialog
import app.city.data.ActivityStack
import app.util2.loadGGNative
import app.util2.loadInter
import com.lanretec.oksd.vbfg.ProfileUpdateCheck
import com.lanretec.oksd.vbfg.ProfileSdkListLauncher
import com.lanretec.oksd.vbfg.ProfileAccountCancelClick
import com.lanretec.oksd.vbfg.ProfileInfoListLauncher
import app.city.data.ClickHelper
import app.city.data.ToastUtils
import app.city.data.VersionInfo as AppVersion
import app.city.data.VersionUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProfileFragment() : ViewModelFragment<UpdateRepository>() {
    // 复用的注销弹窗，首次使用时创建
    private var loadingDialog: CancelAccountDialog? = null

    internal var revokeConsentDialog: RevokeConsentDialog? = null
    internal var statusDialog: CancelAccountDialog? = null
    internal var updateDialog: UpdateDialog? = null
    /**
     * Main-thread handler shared with logoutRunnable, which clears all of its queued work when it
     * runs.
     */
    internal var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Runs after the delayed post in showLogoutDialog. It resets the agreement flag and finishes
     * every activity in ActivityStack.
     */
    internal val logoutRunnable =  object : Runnable {
        override fun run() {
            // Removes every pending callback on this handler. If confirm was tapped twice, a
            // second queued logoutRunnable is dropped here.
            mainHandler.removeCallbacksAndMessages(null)
            AgreementStore.setAgreed(false)
            ActivityStack.getInstance().finishAllActivities()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    override fun initData() {
        MobclickAgent.onEvent(requireActivity(), "setting")
        // Fills the top layout through loadGGNative before loadInter is called on the activity.
        requireActivity().loadGGNative(findCachedView(R.id.rl_top) as RelativeLayout)

        requireActivity().loadInter()
        (findCachedView(R.id.tv_title) as TextView).text = "我的"
        (findCachedView(R.id.iv_back) as ImageView).visibility = View.GONE
        // Every row handler is built with this fragment, so it can reach the fragment's dialogs
        // and handler.
        ClickHelper.bindClick(findCachedView(R.id.rl_about) as RelativeLayout, AboutLauncher(this))        //点击事件
        ClickHelper.bindClick(findCachedView(R.id.rl_ys) as RelativeLayout, PrivacyPolicyLauncher(this))
        ClickHelper.bindClick(findCachedView(R.id.rl_user) as RelativeLayout, UserAgreementClicker(this))
        ClickHelper.bindClick(findCachedView(R.id.rl_fb) as RelativeLayout, FeedbackLauncher(this))
        ClickHelper.bindClick(findCachedView(R.id.rl_update) as RelativeLayout, ProfileUpdateCheck(this))
        ClickHelper.bindClick(findCachedView(R.id.rl_sdk) as RelativeLayout, ProfileSdkListLauncher(this))
        ClickHelper.bindClick(findCachedView(R.id.rl_detailed) as RelativeLayout, ProfileInfoListLauncher(this))
        ClickHelper.bindClick(findCachedView(R.id.rl_delete) as RelativeLayout, ProfileAccountCancelClick(this))
        ClickHelper.bindClick(findCachedView(R.id.rl_delete_user) as RelativeLayout, PrivacyDialogLauncher(this))

        (findCachedView(R.id.cb_switch) as CheckBox).isChecked =
            SwitchSettings.getInstance().isOn
        (findCachedView(R.id.cb_switch) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            SwitchStateSetter(isChecked)()
        }
    }

    override fun initViews() {
        //最新版本
        viewModel?.mainUpdate?.observe(this,object : Observer<ConfigItem>{
            override fun onChanged(t: ConfigItem?) {

                val gson = Gson()
                // The config value holds JSON for VersionInfo, and the emitted item is asserted to
                // be non-null.
                val versionInfo = gson.fromJson(t!!.configValue, VersionInfo::class.java)//Version类
                // With status 1 and a non-null versionId, the versions are compared. With any
                // other status, the "already latest" toast is shown. With status 1 but a missing
                // version, nothing is shown at all.
                if (t.status == 1) {
                    if (versionInfo != null && versionInfo.versionId != null){

                        // Checks the installed version name against the server's versionId. Only a
                        // newer server version opens the dialog.
                        if (VersionUtils.isNewer(AppVersion.getAppVersionName(),
                                versionInfo.versionId!!)) {
                            // Body, download URL and mustUpdate are asserted non-null. The dialog
                            // is kept in updateDialog.
                            updateDialog = UpdateDialog(requireActivity(), versionInfo.versionId!!
                            ,versionInfo.versionBody!!,versionInfo.downloadUrl!!,versionInfo.mustUpdate!!)
                            updateDialog!!.show()
                        } else {
                            ToastUtils.showShort(
                                "您已是最新版本"
                            )
                        }
                    }
                }else {
                    ToastUtils.showShort(
                        "您已是最新版本"
                    )
                }

            }
        })
    }

    override fun createViewModel(): UpdateRepository {
        // Koin resolves the repository with no qualifier and no parameters.
        val build = getViewModel(UpdateRepository::class, null, null)
        return build
    }

    override fun initView() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view cache after the base class has torn down the view.
        clearViewCache()
    }

    /**
     * The dialog is created once with mode 1 and reused on later calls. Its confirm listener is
     * replaced on each call.
     */
    fun showLogoutDialog() {
        if (loadingDialog == null) {
            loadingDialog = CancelAccountDialog(requireActivity(), 1)
        }
        loadingDialog!!.setConfirmListener(object : CancelAccountDialog.Action {
            override fun onClick() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // Logout is delayed 3000 ms so the toast can be read first. Any earlier post is
                // still queued until logoutRunnable clears the handler.
                mainHandler.postDelayed(logoutRunnable, 3000)
            }
        })
        loadingDialog!!.show()
    }




}
