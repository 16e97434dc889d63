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
import app.legal.net.Action
import app.client.legal.net.AgreementStore
import app.settings.common.handleSwitchToggle
import app.ui.dialog.ImageChoice
import app.ui.dialog.RevokeConsentDialog
import app.ui.dialog.UpdateDialog
import app.city.data.ActivityStack
import app.util.common.AdHelper
import app.util.common.ClickHelper
import app.util.common.FeelingDialog
import app.util.common.VersionUtils
import app.util.common.currentVersion
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProfileFragment() : ViewModelFragment<UpdateRepository>() {
    // 复用的注销弹窗，首次使用时创建
    private var loadingDialog: ImageChoice? = null

    internal var revokeConsentDialog: RevokeConsentDialog? = null
    internal var statusDialog: ImageChoice? = null
    internal var updateDialog: UpdateDialog? = null
    internal var mainHandler = Handler(Looper.getMainLooper())
    internal val logoutRunnable =  object : Runnable {
        override fun run() {
            mainHandler.removeCallbacksAndMessages(null)
            AgreementStore.setAgreedState(false)
            ActivityStack.instance().finishAll()
        }
    }

    override fun getLayoutId(): Int {
        return 2131427482
    }

    override fun initData() {
        MobclickAgent.onEvent(requireActivity(), "setting")
        AdHelper.loadNativeAd(requireActivity(), findCachedView(R.id.rl_top) as RelativeLayout)

        AdHelper.loadInfoFlowAd(requireActivity())
        (findCachedView(R.id.tv_title) as TextView).text = "我的"
        (findCachedView(R.id.iv_back) as ImageView).visibility = View.GONE
        ClickHelper.click(findCachedView(R.id.rl_about) as RelativeLayout, AboutLauncher(this))        //点击事件
        ClickHelper.click(findCachedView(R.id.rl_ys) as RelativeLayout, PrivacyPolicyLauncher(this))
        ClickHelper.click(findCachedView(R.id.rl_user) as RelativeLayout, UserAgreementClicker(this))
        ClickHelper.click(findCachedView(R.id.rl_fb) as RelativeLayout, FeedbackLauncher(this))
        ClickHelper.click(findCachedView(R.id.rl_update) as RelativeLayout, SPWUTClosure(this))
        ClickHelper.click(findCachedView(R.id.rl_sdk) as RelativeLayout, SPWUTClosure10(this))
        ClickHelper.click(findCachedView(R.id.rl_detailed) as RelativeLayout, SPWUTClosure12(this))
        ClickHelper.click(findCachedView(R.id.rl_delete) as RelativeLayout, SPWUTClosure11(this))
        ClickHelper.click(findCachedView(R.id.rl_delete_user) as RelativeLayout, PrivacyDialogLauncher(this))

        (findCachedView(R.id.cb_switch) as CheckBox).isChecked =
            Action.instance().isAgreedState()
        (findCachedView(R.id.cb_switch) as CheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            handleSwitchToggle(requireActivity(), SPWUTClosure5x1(isChecked))
        }
    }

    override fun initViews() {
        //最新版本
        viewModel?.mainUpdate?.observe(this,object : Observer<ConfigItem>{
            override fun onChanged(t: ConfigItem?) {

                val gson = Gson()
                val versionInfo = gson.fromJson(t!!.configValue, VersionInfo::class.java)//Version类
                if (t.status == 1) {
                    if (versionInfo != null && versionInfo.versionId != null){

                        if (VersionUtils.VersionComparator.compare(currentVersion(),
                                versionInfo.versionId!!)) {
                            updateDialog = UpdateDialog(requireActivity(), versionInfo.versionId!!
                            ,versionInfo.versionBody!!,versionInfo.downloadUrl!!,versionInfo.mustUpdate!!)
                            updateDialog!!.show()
                        } else {
                            FeelingDialog.show(
                                "您已是最新版本"
                            )
                        }
                    }
                }else {
                    FeelingDialog.show(
                        "您已是最新版本"
                    )
                }

            }
        })
    }

    override fun createViewModel(): UpdateRepository {
        val build = getViewModel(UpdateRepository::class, null, null)
        return build
    }

    override fun initListener() {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun showLogoutDialog() {
        if (loadingDialog == null) {
            loadingDialog = ImageChoice(requireActivity(), 1)
        }
        loadingDialog!!.setConfirmListener(object : ImageChoice.ConfirmListener {
            override fun run() {
                Toast.makeText(requireActivity(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                mainHandler.postDelayed(logoutRunnable, 3000)
            }
        })
        loadingDialog!!.show()
    }




}
