/*
 * Tracks the device battery for the UI by registering a broadcast receiver when the view model is
 * created and unregistering it in onCleared. The inner receiver turns battery and power broadcasts
 * into BatteryInfo objects and posts them to LiveData: battery-changed events feed batteryStatus,
 * while power-connected and power-disconnected events feed powerState, and power-connected also
 * posts true to charging. The receiver caches the last computed charge percentage in levelPercent,
 * which power-connected events reuse, so that value stays 0 until a battery-changed broadcast has
 * arrived. postValue is used so observers receive updates on the main thread.
 */
package com.lanretec.oksd.battery

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import java.text.DecimalFormat

import com.obvivik.weather.BatteryInfo

class BatteryViewModel(mApp: Application) : AndroidViewModel(mApp) {
    /**
     * Kept so the receiver is registered and later unregistered on the same context.
     */
    private val application = mApp

    /**
     * 电池状态
     */
    val batteryStatus = MutableLiveData<BatteryInfo>()

    /**
     * 电池电源状态
     */
    val powerState = MutableLiveData<BatteryInfo>()

    /**
     * 是否充电
     */
    val charging = MutableLiveData<Boolean>()

    /**
     * Single receiver instance; the same object must be passed to unregisterReceiver in onCleared.
     */
    val batteryReceiver = BatteryBrodcastReceiver()

    init {
        registerReceiver(application)
    }

    /**
     * 监听电池广播
     * @param application Application
     */
    private fun registerReceiver(application: Application) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED) //电池状态改变
            addAction(Intent.ACTION_BATTERY_LOW) //低电量
            addAction(Intent.ACTION_BATTERY_OKAY)//电量充足,已经从低电量模式回复了
            addAction(Intent.ACTION_POWER_CONNECTED) //电源连接
            addAction(Intent.ACTION_POWER_DISCONNECTED) //电源断开
            addAction(Intent.ACTION_POWER_USAGE_SUMMARY) //电源使用情况
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the latest
        // battery state without waiting for a change.
        application.registerReceiver(batteryReceiver, filter)
    }

    override fun onCleared() {
        super.onCleared()
        // Any exception from unregistering is ignored so clearing the view model does not crash.
        try {
            application.unregisterReceiver(batteryReceiver)
        } catch (e: Exception) {

        }
    }

    /**
     * 电池广播接收者
     */
    inner class BatteryBrodcastReceiver : BroadcastReceiver() {
        /**
         * Dispatches on the action string; the low, okay and usage-summary actions only log, while
         * connected, disconnected and battery-changed build BatteryInfo values.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_BATTERY_LOW -> {
                    Log.d("BatteryState", "ACTION_BATTERY_LOW")
                }
                Intent.ACTION_BATTERY_OKAY -> {
                    Log.d("BatteryState", "ACTION_BATTERY_OKAY")
                }
                Intent.ACTION_POWER_USAGE_SUMMARY -> {
                    Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
                }
                Intent.ACTION_POWER_CONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                    // When the extra is absent the plug type defaults to AC; an unmatched value
                    // logs nothing but is still stored as conncectType.
                    val chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                    when (chargePlug) {
                        BatteryManager.BATTERY_PLUGGED_AC -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_AC")
                        BatteryManager.BATTERY_PLUGGED_USB -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_USB")
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_WIRELESS")
                    }
                    val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    // Temperature arrives in tenths of a degree and integer division truncates, so
                    // 253 becomes 25.
                    val temperature =
                        "" + (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10).toString()
                    val action = BatteryInfo()
                    action.isConnected = true
                    action.conncectType = chargePlug
                    // Reuses the percent cached by the last battery-changed event, or 0 if none
                    // has arrived yet.
                    action.percent = levelPercent
                    action.batteryHealth = health
                    action.batteryTem = temperature
                    // powerState and charging are posted separately, so an observer of one may see
                    // its update before the other.
                    powerState.postValue(action)
                    charging.postValue(true)
                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                    // Disconnect builds a fresh BatteryInfo from the false argument rather than
                    // reusing cached fields.
                    powerState.postValue(BatteryInfo(false))
                }

                //电池状态变化
                Intent.ACTION_BATTERY_CHANGED -> {
                    val callback = BatteryInfo()
                    //电池电压
                    val voltage = intent.getIntExtra("voltage", 0) //获取当前电压
                    // Voltage is in millivolts; 4123 becomes 4.123 and the #0.0 pattern formats it
                    // as 4.1V.
                    callback.batteryVoltage = DecimalFormat("#0.0").format((voltage / 1000.toDouble())) + "V"

                    //电池技术
                    val technology = intent.getStringExtra("technology") //获取电池技术
                    Log.d("BatteryState", "technology=$technology")
                    callback.technology = technology

                    //电池温度 单位℃（广播值为十分之一度）
                    val temperature = intent.getIntExtra("temperature", 0)
                    Log.d("BatteryState", "temperature=${temperature}")
                    callback.batteryTem = (temperature / 10).toString() + ""

                    //电池状态
                    val status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)
                    callback.status = status
                    Log.d("BatteryState", "status=$status")

                    //电池当前剩余电量
                    val level = intent.getIntExtra("level", 0)
                    Log.d("BatteryState", "level=$level")

                    //电池满电量
                    val scale = intent.getIntExtra("scale", 0)
                    Log.d("BatteryState", "scale=$scale")
                    // Float division avoids integer truncation before scaling: level 45 of scale
                    // 100 gives 45, and level 1 of scale 3 gives 33.33, truncated to 33.
                    val percent = (level / scale.toFloat() * 100).toInt()
                    // Cached for the power-connected branch, which reads no level extras of its
                    // own.
                    levelPercent = percent
                    Log.d("BatteryState", "levelPercent=$percent%")
                    callback.percent = percent
                    callback.batteryPercent = percent.toString() + "%"

                    //电池健康状态
                    val health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    callback.batteryHealth = health
                    // Only logs the health; the raw code is already stored in callback.
                    when (health) {
                        BatteryManager.BATTERY_HEALTH_COLD ->
                            Log.d("BatteryState", "BATTERY_HEALTH_COLD")

                        BatteryManager.BATTERY_HEALTH_DEAD ->
                            Log.d("BatteryState", "BATTERY_HEALTH_DEAD")

                        BatteryManager.BATTERY_HEALTH_OVERHEAT ->
                            Log.d("BatteryState", "BATTERY_HEALTH_OVERHEAT")

                        BatteryManager.BATTERY_HEALTH_GOOD ->
                            Log.d("BatteryState", "BATTERY_HEALTH_GOOD")

                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ->
                            Log.d("BatteryState", "BATTERY_HEALTH_OVER_VOLTAGE")

                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE ->
                            Log.d("BatteryState", "BATTERY_HEALTH_UNSPECIFIED_FAILURE")
                    }

                    batteryStatus.postValue(callback)

                    val action = BatteryInfo()
                    // Charging or full counts as connected; any other status, including unknown,
                    // counts as not connected.
                    action.isConnected = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                    action.conncectType = 1
                    action.percent = levelPercent
                    action.batteryHealth = health
                    action.batteryTem = "" + (temperature / 10).toString()
                }
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    Log.d("ConnectivityManager", "receiver")
                }
            }
        }
    }

    /**
     * 电池剩余电量百分比
     * */
    private var levelPercent = 0
}
