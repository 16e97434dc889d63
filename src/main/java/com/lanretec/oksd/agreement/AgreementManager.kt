/*
 * An Android settings screen that shows the app version and a privacy switch tied to
 * SwitchSettings, and binds each row through ClickHelper to an action object that receives this
 * activity. The exit flow runs in a fixed order. showExitDialog shows a reused
 * CancelAccountDialog. Its confirm action shows a toast and posts exitRunnable on delayHandler
 * after 3000 ms. That runnable turns the switch off, clears the agreement flag and finishes every
 * activity in ActivityStack.
 */
package com.lanretec.oksd.agreement

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.prefs.store.SwitchSettings
import app.client.legal.net.AgreementStore
import app.city.data.ActivityStack
import app.city.data.ClickHelper
import app.city.data.DeviceIdUtils
import app.city.data.MmkvUtils
import app.city.data.VersionInfo
import app.ui.dialog.CancelAccountDialog
import app.ui.dialog.RevokeConsentDialog
import app.ui.dialog.UpdateDialog
import app.util2.loadGGNative
import app.util2.loadInter
import com.lanretec.oksd.vbfg.*
import com.lanretec.oksd.xcsd.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.ys.clear.yjwjgl.R
import kotlinx.coroutines.Job
import org.jetbrains.anko.startActivity

class AgreementManager : BaseActivity() {
    /**
     * Handler on the main looper, so anything posted to it runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on mainHandler, so none of them
        // runs after the activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }


    override fun getLayoutId(): Int = R.layout.activity_agreement_manager

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener { finish() }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Writes "isFirst" as true each time this screen builds its views.
        MmkvUtils.put("isFirst",true)
        DeviceIdUtils.getManufacturer()
        loadGGNative(findViewById(R.id.rl_pro_top))
        findViewById<TextView>(R.id.tv_version).text = "V ${VersionInfo.getAppVersionName()}"

        val cb = findViewById<CheckBox>(R.id.cb_switch)

        // The state is set before the listener is attached, so loading the stored value does not
        // call PrivacyCheckListener.
        cb.isChecked = SwitchSettings.getInstance().isOn
        cb.setOnCheckedChangeListener(PrivacyCheckListener)

        ClickHelper.bindClick(findViewById(R.id.rl_update1), ManagerUpdateCheck(this))
        ClickHelper.bindClick(findViewById(R.id.rl_invite1), ManagerUserAgreementLauncher(this))
        ClickHelper.bindClick(findViewById(R.id.rl_gywm), object : ClickHelper.Action {
            override fun onClick() {
                // The analytics event and the About screen launch happen only when loadInter
                // invokes this block.
                loadInter {
                    MobclickAgent.onEvent(this@AgreementManager,"gywm")
                    this@AgreementManager.startActivity<AboutActivity>()
                }
            }
        })
        ClickHelper.bindClick(findViewById(R.id.rl_yjfk), ManagerFeedbackLauncher(this))
        ClickHelper.bindClick(findViewById(R.id.rl_ys), ManagerPrivacyPolicyLauncher(this))
        ClickHelper.bindClick(findViewById(R.id.rl_account_unregist), ManagerAccountCancelClick(this))
        ClickHelper.bindClick(findViewById(R.id.rl_sdk), ManagerSdkListLauncher(this))
        ClickHelper.bindClick(findViewById(R.id.rl_detailed), ListAgreementTask(this))
        ClickHelper.bindClick(findViewById(R.id.rl_delete_user), PrivacyDialogTask(this))
    }

    internal var callback: UpdateDialog? = null
    internal var presenter: Job? = null
    internal var navigator: RevokeConsentDialog? = null
    internal var updater: CancelAccountDialog? = null


    private var exitDialog: CancelAccountDialog? = null
    fun showExitDialog() {
        // The dialog is created on the first call and reused afterward, while the confirm listener
        // is set again on every call and replaces the previous one.
        if (exitDialog == null) {
            exitDialog = CancelAccountDialog(this, 1)
        }
        exitDialog!!.setConfirmListener(object : CancelAccountDialog.Action {
            override fun onClick() {
                Toast.makeText(this@AgreementManager, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // The 3000 ms delay matches the three seconds announced in the toast.
                delayHandler.postDelayed(exitRunnable,3000)
            }
        })
        exitDialog!!.show()
    }

    /**
     * A handler separate from mainHandler, used only for the delayed exit.
     */
    internal var delayHandler = Handler(Looper.getMainLooper())

    // Revokes the privacy consent and exits the app
    internal val exitRunnable = object : Runnable{
        override fun run() {
            // Clears anything else queued here. For example, if confirm is tapped twice, two
            // runnables are queued, and the first one to run removes the second.
            delayHandler.removeCallbacksAndMessages(null)
            SwitchSettings.getInstance().isOn = false
            AgreementStore.setAgreed(false)
            // Runs after both flags are cleared, so the revoked state is written before the
            // activities close.
            ActivityStack.getInstance().finishAllActivities()
        }
    }
}
