/*
 * Builds the settings screen, wiring each row to an analytics event, an in-app web page, another
 * screen, a dialog, or a persisted switch. A version check starts when the update row is tapped:
 * it sends a ConfigRequest through the UpdateRepository view model, and the observer registered in
 * initData picks up the result from mainUpdate. Account cancellation takes two dialogs, while
 * revoking the agreement takes one. Both end on the same path: a toast, then exitRunnable posted
 * on a main-thread Handler three seconds later, which clears the agreement flag and finishes every
 * activity on the stack.
 */
package com.lanretec.oksd.agreement

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import app.cache.page.share.WebPageStarter
import app.city.data.ActivityStack
import app.city.data.ToastUtils
import app.city.data.VersionInfo as AppVersion
import app.city.data.VersionUtils
import app.util2.loadGGNative
import app.city.data.ChannelUtils
import app.city.data.ClickHelper
import app.client.legal.net.AgreementStore
import app.prefs.store.SwitchSettings
import app.ui.dialog.CancelAccountDialog
import app.ui.dialog.RevokeConsentDialog
import app.ui.dialog.UpdateDialog
import com.obvivik.weather.ConfigItem
import com.obvivik.weather.ConfigRequest
import com.obvivik.weather.VersionInfo
import com.google.gson.Gson
import com.lanretec.oksd.xcsd.ViewModelActivity
import com.umeng.analytics.MobclickAgent
import com.weather.repository.UpdateRepository
import com.ys.clear.yjwjgl.R
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The base class calls createViewModel to supply viewModel, then uses getLayoutId, initViews,
 * initListeners and initData to build the screen.
 */
class SettingsActivity : ViewModelActivity<UpdateRepository>() {
    /**
     * Replaced with a fresh UpdateDialog each time a check finds a newer version.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Obtains the UpdateRepository through Koin's getViewModel, so it is scoped to this activity.
     */
    override fun createViewModel(): UpdateRepository {
        return getViewModel<UpdateRepository>()
    }

    /**
     * The three dialogs below are created on first use and then reused, but their confirm
     * listeners are set again before every show.
     */
    private var deleteAccountDialog: CancelAccountDialog? = null
    private var cancelAccountDialog: CancelAccountDialog? = null
    private var revokeAgreementDialog: RevokeConsentDialog? = null

    // Second confirmation step of the account cancellation
    fun cancelAccount() {
        // Type 1 marks this as the second dialog. The first, type 0, is built in the rl_delete
        // handler and leads here when confirmed.
        if (cancelAccountDialog == null) {
            cancelAccountDialog = CancelAccountDialog(this, 1)
        }
        cancelAccountDialog!!.setConfirmListener(object : CancelAccountDialog.Action {
            public override fun onClick() {
                Toast.makeText(
                    this@SettingsActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                // The 3000 ms delay matches the three seconds promised in the toast. Confirming
                // again before it fires posts the same runnable a second time.
                mainHandler.postDelayed(exitRunnable, 3000)
            }
        })
        cancelAccountDialog!!.show()

    }

    override fun initViews(bundle: Bundle?) {
        MobclickAgent.onEvent(this@SettingsActivity, "setting")
        // Passes the top RelativeLayout to loadGGNative before the rest of the views are wired.
        loadGGNative(findViewById<RelativeLayout>(R.id.rl_top))
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "设置"

        // The back ImageView is also bound through ClickHelper further down. Both bindings only
        // call finish.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    this@SettingsActivity.finish()
                }
            })

        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_about), object : ClickHelper.Action {
            public override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity, "gywm")
                this@SettingsActivity.startActivity<AboutActivity>()
            }
        })
        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_ys), object : ClickHelper.Action {
            public override fun onClick() {
                WebPageStarter.open(this@SettingsActivity, "privacy_agreement", "隐私政策")
            }
        })
        ClickHelper.bindClick(findViewById<RelativeLayout>(R.id.rl_user), object : ClickHelper.Action {
            public override fun onClick() {
                WebPageStarter.open(this@SettingsActivity, "user_agreement", "用户协议")
            }
        })
        ClickHelper.bindClick(
            findViewById<RelativeLayout>(R.id.rl_fb), object : ClickHelper.Action {
                public override fun onClick() {
                    MobclickAgent.onEvent(this@SettingsActivity, "yjfk")
                    this@SettingsActivity.startActivity<FeedbackActivity>()
                }
            }
        )
        ClickHelper.bindClick(
            findViewById<ImageView>(R.id.iv_back), object : ClickHelper.Action {
                public override fun onClick() {
                    this@SettingsActivity.finish()
                }
            }
        )
        ClickHelper.bindClick(
            findViewById<RelativeLayout>(R.id.rl_update), object : ClickHelper.Action {
                public override fun onClick() {
                    MobclickAgent.onEvent(this@SettingsActivity, "jcgx")
                    // Only the channel is read at run time; the source and config key are fixed.
                    // The answer does not come back here but through the mainUpdate observer set
                    // up in initData.
                    val request = ConfigRequest()
                    request.setAppSource("rjwjgl")
                    request.setChannelName(ChannelUtils.readChannel(this@SettingsActivity))
                    request.setConfigKey("version_message_info")
                    viewModel.getMainUpdate(request)
                }
            }
        )
        ClickHelper.bindClick(
            findViewById<RelativeLayout>(R.id.rl_sdk), object : ClickHelper.Action {
                public override fun onClick() {
                    WebPageStarter.open(this@SettingsActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        )
        ClickHelper.bindClick(
            findViewById<RelativeLayout>(R.id.rl_detailed), object : ClickHelper.Action {
                public override fun onClick() {
                    WebPageStarter.open(this@SettingsActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        )
        // Confirming this first dialog does not cancel anything by itself; it opens the second
        // dialog through cancelAccount.
        ClickHelper.bindClick(
            findViewById<RelativeLayout>(R.id.rl_delete), object : ClickHelper.Action {
                public override fun onClick() {
                    if (deleteAccountDialog == null) {
                        deleteAccountDialog = CancelAccountDialog(this@SettingsActivity, 0)
                    }
                    deleteAccountDialog!!.setConfirmListener(object : CancelAccountDialog.Action {
                        public override fun onClick() {
                            cancelAccount()

                        }
                    })
                    deleteAccountDialog!!.show()
                }
            }
        )
        ClickHelper.bindClick(
            findViewById<RelativeLayout>(R.id.rl_delete_user), object : ClickHelper.Action {
                public override fun onClick() {
                    if (revokeAgreementDialog == null) {
                        revokeAgreementDialog = RevokeConsentDialog(this@SettingsActivity)
                    }

                    // Shares the delayed exit with account cancellation, so both flows end the
                    // same way.
                    revokeAgreementDialog!!.setOnConfirmListener(object : RevokeConsentDialog.OnConfirmListener {
                        override fun onConfirm() {
                            Toast.makeText(
                                this@SettingsActivity,
                                "已撤销协议，3s后将自动退出应用",
                                Toast.LENGTH_SHORT
                            ).show()
                            mainHandler.postDelayed(exitRunnable, 3000)
                        }
                    })
                    revokeAgreementDialog!!.show()
                }
            }
        )
        // isChecked is set before the change listener is attached, so loading the stored value
        // does not write it back to SwitchSettings.
        val cbSwitch = findViewById<CheckBox>(R.id.cb_switch)
        val aSwitch = SwitchSettings.getInstance()
        cbSwitch.isChecked = aSwitch.isOn
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { _, isChecked ->
            SwitchSettings.getInstance().isOn = isChecked
        }
    }

    /**
     * Left empty because every listener is attached in initViews.
     */
    override protected fun initListeners() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    /**
     * Registers the single observer that reacts to each result of getMainUpdate, tied to this
     * activity's lifecycle.
     */
    override fun initData() {
        val updateRepository = viewModel
        updateRepository?.mainUpdate?.observe(this@SettingsActivity, object :
            Observer<ConfigItem> {
            override fun onChanged(configItem: ConfigItem?) {
                val gson = Gson()
                // configValue holds a JSON string that Gson maps onto VersionInfo. configItem is
                // forced non-null here.
                val versionInfo = gson.fromJson<VersionInfo>(
                    configItem!!.getConfigValue(), VersionInfo::class.java
                )
                // Only a status of 1 leads to a version comparison. Any other status shows the
                // up-to-date toast without looking at the parsed data.
                if (configItem.getStatus() == 1) {
                    // If the JSON parses to null or has no versionId, neither a dialog nor a toast
                    // appears.
                    if (versionInfo != null && versionInfo.getVersionId() != null) {
                        // The installed version name and the remote versionId are compared. The
                        // body, download URL and must-update flag are only read once the remote
                        // version counts as newer.
                        val newVersion: Boolean = VersionUtils.isNewer(
                            AppVersion.getAppVersionName(), versionInfo.getVersionId()!!
                        )
                        if (newVersion) {
                            updateDialog = UpdateDialog(
                                this@SettingsActivity,
                                versionInfo.getVersionId()!!,
                                versionInfo.getVersionBody()!!,
                                versionInfo.getDownloadUrl()!!,
                                versionInfo.getMustUpdate()!!
                            )
                            updateDialog!!.show()
                        } else {
                            ToastUtils.showShort("您已是最新版本")
                        }
                    }
                } else {
                    ToastUtils.showShort("您已是最新版本")
                }
            }
        })
    }

    /**
     * Bound to the main looper so exitRunnable runs on the UI thread, where finishing activities
     * is allowed.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Clears the stored consent and leaves the app
    private val exitRunnable = object : Runnable {
        override fun run() {
            // Passing null drops every pending callback on this handler. For example, confirming
            // at 0 s and again at 1 s posts two exits; the first runs at 3 s and cancels the one
            // due at 4 s.
            mainHandler.removeCallbacksAndMessages(null)
            AgreementStore.setAgreed(false)
            // The agreement flag is written before the activities are finished, so it is already
            // cleared by the time the app's screens close.
            ActivityStack.getInstance().finishAllActivities()
        }
    }
}
