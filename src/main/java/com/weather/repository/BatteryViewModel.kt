/*
 * Listens for system battery and power broadcasts while the view model lives and republishes them
 * as LiveData. The receiver is registered from init and unregistered in onCleared, so those two
 * calls must stay paired. Each ACTION_BATTERY_CHANGED builds a fresh BatteryInfo for batteryInfo
 * and a connection summary for powerState, and stores the computed percentage in batteryLevel.
 * Plug and unplug broadcasts then publish to powerState and charging, reusing that stored
 * percentage. The other actions are only logged.
 */
package com.weather.repository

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
import com.obvivik.weather.BatteryInfo
import java.text.DecimalFormat

class BatteryViewModel(mApp: Application) : AndroidViewModel(mApp) {
    private val application: Application = mApp
    /**
     * The same instance must reach unregisterReceiver in onCleared. It is an inner class so it can
     * post to this view model's LiveData fields.
     */
    private val batteryReceiver = BatteryBrodcastReceiver()
    val batteryInfo = MutableLiveData<BatteryInfo>()
    val powerState = MutableLiveData<BatteryInfo>()
    val charging = MutableLiveData<Boolean>()
    /**
     * Holds the last percentage computed from ACTION_BATTERY_CHANGED and is read by the
     * power-connected branch. It stays 0 until the first such broadcast arrives.
     */
    private var batteryLevel: Int = 0

    init {
        registerReceiver(application)
    }

    private fun registerReceiver(application: Application) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_BATTERY_LOW)
            addAction(Intent.ACTION_BATTERY_OKAY)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_POWER_USAGE_SUMMARY)
        }
        // Registration uses the Application context, so only onCleared ends it.
        // ACTION_BATTERY_CHANGED is sticky, so registering typically delivers the current battery
        // state straight away.
        application.registerReceiver(batteryReceiver, filter)
    }

    inner class BatteryBrodcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Log.d("ConnectivityManager", "receiver")
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                //得到充电状态
                val battery = BatteryInfo()
                val voltage = intent.getIntExtra("voltage", 0)

                // The voltage extra is in millivolts, so 4123 / 1000 = 4.123, which formats with
                // one decimal to "4.1" and is shown as "4.1V".
                val result = DecimalFormat("#0.0").format(voltage.toDouble() / 1000)
                battery.batteryVoltage = "${result}V"

                val technology = intent.getStringExtra("technology")
                Log.d("BatteryState", "technology=$technology")
                battery.technology = technology

                val temperature = intent.getIntExtra("temperature", 0)
                Log.d("BatteryState", "temperature=$temperature")
                // The temperature extra is in tenths of a degree, and integer division drops the
                // fraction, so 305 becomes "30".
                val batteryTem = "" + (temperature / 10).toString()
                battery.batteryTem = batteryTem

                val status = intent.getIntExtra("status", 1)
                battery.status = status
                Log.d("BatteryState", "status=$status")

                val currentLevel = intent.getIntExtra("level", 0) //获得当前电量
                Log.d("BatteryState", "level=$currentLevel")

                val total = intent.getIntExtra("scale", 0) //获得手机总电量

                Log.d("BatteryState", "scale=$total")
                //计算得到的电量 (换成百分比)
                val levelPercent = (currentLevel.toFloat() / total * 100).toInt()
                // The level is scaled against scale to 0–100. For example, level 150 with scale
                // 200 gives 0.75 * 100 = 75, and toInt truncates any remainder.
                batteryLevel = levelPercent
                Log.d("BatteryState", "levelPercent=$levelPercent%")
                battery.percent = levelPercent
                battery.batteryPercent = levelPercent.toString() + "%"
                val health = intent.getIntExtra("health", 1)

                //电池的健康状态。
                battery.batteryHealth = health
                // Health only affects logging here. A value outside the listed constants matches
                // no branch and logs nothing.
                when (health) {
                    BatteryManager.BATTERY_HEALTH_COLD //电池过冷
                    -> Log.d("BatteryState", "BATTERY_HEALTH_COLD")
                    BatteryManager.BATTERY_HEALTH_DEAD //表示电池没有电
                    -> Log.d("BatteryState", "BATTERY_HEALTH_DEAD")
                    BatteryManager.BATTERY_HEALTH_GOOD //好
                    -> Log.d("BatteryState", "BATTERY_HEALTH_GOOD")
                    BatteryManager.BATTERY_HEALTH_OVERHEAT //电池过热
                    -> Log.d("BatteryState", "BATTERY_HEALTH_OVERHEAT")
                    BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE //电池电压过高
                    -> Log.d("BatteryState", "BATTERY_HEALTH_OVER_VOLTAGE")
                    BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE //未知故障
                    -> Log.d("BatteryState", "BATTERY_HEALTH_UNSPECIFIED_FAILURE")
                }
                // postValue hands the update to the main thread regardless of the thread onReceive
                // runs on.
                batteryInfo.postValue(battery)
                val battaryState = BatteryInfo()
                // Connection is inferred from status alone: charging or full counts as connected,
                // and every other status gives false.
                battaryState.isConnected = (status ==
                        BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL)
                // The connection type is the constant 1 here, whereas the power-connected branch
                // stores the plugged extra.
                battaryState.conncectType = 1
                battaryState.percent = batteryLevel
                battaryState.batteryHealth = health
                battaryState.batteryTem = batteryTem
                powerState.postValue(battaryState)

            } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                //电池电量不足
                Log.d("BatteryState", "ACTION_BATTERY_LOW")
            } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
                //电池电量大于不足警告值
                Log.d("BatteryState", "ACTION_BATTERY_OKAY")
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                /**
                 * 当前充电方式
                 * BATTERY_PLUGGED_AC - 交流
                 * BATTERY_PLUGGED_USB - USB
                 * BATTERY_PLUGGED_WIRELESS - 无线
                 */
                val plugged = intent.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC)
                // A missing plugged extra defaults to BATTERY_PLUGGED_AC. Unlisted values are not
                // logged but are still stored in conncectType below.
                when (plugged) {
                    BatteryManager.BATTERY_PLUGGED_AC //交流
                    -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_AC")
                    BatteryManager.BATTERY_PLUGGED_USB
                    -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_USB")
                    BatteryManager.BATTERY_PLUGGED_WIRELESS// 无线
                    -> Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_WIRELESS")
                }
                // When these extras are absent, health falls back to 1 and temperature to 0, which
                // yields "0".
                val health = intent.getIntExtra("health", 1)
                val temperature = intent.getIntExtra("temperature", 0)
                val batteryTem = "" + (temperature / 10).toString()
                val battaryState = BatteryInfo()
                battaryState.isConnected = true
                battaryState.conncectType = plugged
                // This percent comes from the last battery-changed broadcast, not from this
                // intent.
                battaryState.percent = batteryLevel
                battaryState.batteryHealth = health
                battaryState.batteryTem = batteryTem
                powerState.postValue(battaryState)
                // Nothing in this class ever posts false to charging.
                charging.postValue(true)
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                //disconnect off
                Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                // Disconnect publishes a BatteryInfo built from just false. None of the percent,
                // health or temperature values from earlier states are set here.
                powerState.postValue(BatteryInfo(false))
            }else if (Intent.ACTION_POWER_USAGE_SUMMARY.equals(action)) {
                Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
            }


        }
    }

    public override fun onCleared() {
        super.onCleared()
        // Any exception from unregistering is swallowed, so clearing the view model still
        // completes.
        try {
            application.unregisterReceiver(batteryReceiver)
        } catch (e: Exception) {
        }
    }

}
