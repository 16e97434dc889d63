/*
 * Reports whether at least one non-system app is installed, skipping the two listed package names
 * and any app whose icon is null or whose label is empty.
 */
package app.city.data

import android.content.Context
import android.content.pm.ApplicationInfo

class AppUtils {
    companion object {
        fun hasTargetApp(context: Context): Boolean {
            val packages = context.packageManager.getInstalledPackages(0)
            // map only serves as a loop: return@map skips to the next package, while return true
            // leaves hasTargetApp at the first app that passes every check.
            packages.map {
                if (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {//跳过系统应用
                    return@map
                }
                val app = it.applicationInfo.loadLabel(context.packageManager).toString()
                val packageName = it.applicationInfo.packageName
                val icon = it.applicationInfo.loadIcon(context.packageManager)
                if ("com.ys.clear.yjwjgl" == packageName
                    || "com.cmic.mmnes" == packageName
                    || it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
                    || packageName == "com.ys.clear.yjwjgl"
                    || icon == null
                    || app.isNullOrEmpty()
                ) {
                    return@map
                }
                return true
            }
            // Reached when every package was skipped, including when the list is empty.
            return false
        }
    }
}
