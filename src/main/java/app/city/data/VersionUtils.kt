/*
 * Compares dot-separated numeric version strings segment by segment.
 */
package app.city.data

class VersionUtils {

    companion object Action {

        /**
         * 判断 [remoteVersion] 是否比 [oldVersion] 新
         */
        fun isNewer(oldVersion: String?, remoteVersion: String?) : Boolean {
            if (oldVersion == null || remoteVersion == null) return false

            val oldVersionSplit = oldVersion.split("\\.".toRegex()).toTypedArray()
            val remoteVersionSplit = remoteVersion.split("\\.".toRegex()).toTypedArray()

            // Only the remote version's segments are walked, and missing old segments count as 0.
            // So old 1.2 against remote 1.2.1 is newer, but old 1.2.1 against remote 1.2 gives
            // false. A non-numeric segment makes toInt throw NumberFormatException.
            for (i in remoteVersionSplit.indices) {
                val oldV = oldVersionSplit.getOrNull(i)?.toInt() ?: 0
                val remoteV = remoteVersionSplit[i].toInt()
                if (remoteV > oldV) {
                    return true
                } else if (remoteV < oldV) {
                    return false
                }
            }
            return false
        }

    }

}
