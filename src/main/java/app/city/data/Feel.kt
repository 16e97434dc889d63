/*
 * Wraps suspending API calls so any thrown Exception comes back as Result.Error, and reports
 * whether the active network uses Wi-Fi, cellular or Ethernet transport, with an older NetworkInfo
 * type check before Android M.
 */
package app.city.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.dfcx.xcvf.App
import com.obvivik.weather.xcds.Result

// 通用异步执行与异常处理
suspend inline fun <T> safeApiCall(apiCall: suspend () -> Result<T>): Result<T> = try {
    apiCall()
} catch (e: Exception) {
    Result.Error(e)
}

// 通用网络状态检查
fun isNetworkAvailable(): Boolean {
    val connMgr = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // A missing manager, no active network or null capabilities each fall through to false.
        connMgr?.getNetworkCapabilities(connMgr.activeNetwork)?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else {
        connMgr?.activeNetworkInfo?.let {
            it.type == ConnectivityManager.TYPE_WIFI || it.type == ConnectivityManager.TYPE_MOBILE
        } ?: false
    }
}
