package app.city.data

import com.dfcx.xcvf.App

/**
 * The app's own version
 */
object VersionInfo {
    @JvmStatic
    fun getAppVersionName(): String {
        val context = App.instance.getSharedHelper()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
