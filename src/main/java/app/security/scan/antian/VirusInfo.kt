/*
 * One flagged app as stored in JSON by Action; icon is filled in only after loading.
 */
package app.security.scan.antian

import android.graphics.drawable.Drawable

data class VirusInfo(
    var level: Int? = 0,//危险等级
    var appName: String? = "",
    var virusDescription: String? = "",
    var packageName: String? = "",
    var icon: Drawable? = null,
) {
    override fun toString(): String {
        return "SPWUJ(level=$level, appName=$appName, virusDescription=$virusDescription, packageName=$packageName, icon=$icon)"
    }
}
