package app.device.info

import android.app.ActivityManager
import android.content.Context
import com.dfcx.xcvf.App

/**
 * The device's memory, as the system reports it
 */
object Env {
    private fun memoryInfo(): ActivityManager.MemoryInfo {
        val manager = App.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
    }

    fun totalMemory(): Long = memoryInfo().totalMem

    fun availableMemory(): Long = memoryInfo().availMem
}
