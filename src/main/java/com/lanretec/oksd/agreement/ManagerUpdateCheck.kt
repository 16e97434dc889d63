/*
 * Checks for an app update on click: it logs an analytics event, then inside manager.loadInter
 * builds a ConfigRequest and launches a main-thread coroutine that fetches the remote config. The
 * config value is parsed from JSON into VersionInfo and compared with the installed version name.
 * An UpdateDialog is shown when the remote version is newer, and most other outcomes, including
 * exceptions, show the same "already latest" toast.
 */
package com.lanretec.oksd.agreement

import app.api.base.MusicItem
import app.city.data.ClickHelper
import app.city.data.VersionInfo as AppVersion
import app.city.data.VersionUtils
import app.util2.loadInter
import app.ui.dialog.UpdateDialog
import app.city.data.ChannelUtils
import app.city.data.ToastUtils
import com.obvivik.weather.ConfigRequest
import com.obvivik.weather.VersionInfo
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ManagerUpdateCheck(private val manager: AgreementManager) : ClickHelper.Action {

    override fun onClick() {
        MobclickAgent.onEvent(manager, "jcgx")  //友盟统计事件

        manager.loadInter {
            val bean = ConfigRequest().apply {
                appSource = "rjwjgl"
                channelName = ChannelUtils.getChannel(manager)
                configKey = "version_message_info"
            }

            // The Job is kept in manager.presenter; running on Dispatchers.Main lets the toast and
            // dialog be shown directly from the coroutine.
            manager.presenter = CoroutineScope(Dispatchers.Main).launch {
                try {

                    val service = MusicItem(1).callback()
                    val response = service.listConfigInfo(bean)

                    val data = response.data
                    val jsonVal = data?.configValue


                    // A non-200 code, missing data or an empty config value all count as "no
                    // update" rather than as errors.
                    if (response.code != 200 || data == null || jsonVal.isNullOrEmpty()) {
                        ToastUtils.showShort("您已是最新版本")
                        return@launch
                    }

                    // Parsing runs before the status check, so malformed JSON lands in the catch
                    // below even when status is not 1.
                    val info = Gson().fromJson(jsonVal, VersionInfo::class.java)

                    // 根据 status 决定
                    if (data.status != 1) {
                        ToastUtils.showShort("您已是最新版本")
                        return@launch
                    }

                    // 版本解析并比较
                    val remoteVer = info?.versionId ?: return@launch
                    // Reached only when the parsed info has a versionId; otherwise the coroutine
                    // ended above with no toast.
                    val curVer = AppVersion.getAppVersionName()
                    val hasNewVersion = VersionUtils.isNewer(curVer, remoteVer)

                    if (hasNewVersion){
                        // Each !! throws if that field is absent, and the catch turns that into
                        // the "latest version" toast.
                        val desc = info.versionBody!!
                        val url = info.downloadUrl!!
                        val force = info.mustUpdate!!

                        manager.callback = UpdateDialog(
                            manager,
                            remoteVer,
                            desc,
                            url,
                            force
                        ).also { it.show() }


                    }else{
                        ToastUtils.showShort("您已是最新版本")
                    }

                } catch (e: Exception) {
                    // Network and parsing failures give the same toast, so the user never sees an
                    // error message.
                    ToastUtils.showShort("您已是最新版本")
                }
            }

        }


    }
}
