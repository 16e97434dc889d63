/*
 * Shows a battery status screen fed by two LiveData streams from BatteryViewModel. The powerState
 * observer sets the charging flag and the mode labels. The batteryInfo observer fills the percent,
 * voltage, temperature, charge count and current. Both observers share batteryPercent and
 * charging, so the percent text uses whichever mode arrived last. The two containers are passed to
 * loadGGNative around this wiring.
 */
package com.lanretec.oksd.battery2

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.util2.loadGGNative
import app.city.data.MmkvUtils as PreferenceStore
import com.lanretec.oksd.xcsd.BaseActivity
import com.weather.repository.BatteryViewModel
import com.ys.clear.yjwjgl.R
import ui.view.image.setIcon
import kotlin.math.abs

class BatteryChargingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_charging_battery
    }

    //电量
    private var batteryPercent : Int = -1
    //是否正在充电
    private var charging  = false



    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ConstraintLayout>(R.id.rl_top).let{
            loadGGNative(it)
        }

        //加载电池信息观察者
        val  batteryViewModel  = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        batteryViewModel.powerState.observe(this, Observer {
            charging = it.isConnected

            if(charging){
                if(batteryPercent>=0) findViewById<TextView>(R.id.tv_percent).text="正在充电：${batteryPercent}%"
                findViewById<TextView>(R.id.tv_charging_way).text="充电中"
            }else{
                if(batteryPercent>=0) findViewById<TextView>(R.id.tv_percent).text="正在放电：${batteryPercent}%"
                findViewById<TextView>(R.id.tv_charging_way).text="放电中"
            }
        })
        batteryViewModel.batteryInfo.observe(this, Observer {
            // The whole block runs only when the percent changes, so voltage, temperature and
            // current refresh only then; a repeated 80 leaves every field as it was.
            if(batteryPercent!=it.percent){
                batteryPercent = it.percent
                findViewById<TextView>(R.id.tv_percent).text=if(charging) "正在充电：${batteryPercent}%" else "正在放电：${batteryPercent}%"
                // Both health texts and the icon are fixed values and are not read from the
                // battery info.
                findViewById<TextView>(R.id.tv_health).text="良好"
                findViewById<TextView>(R.id.tv_healthy_state).text="良好"
                setIcon(findViewById(R.id.iv_healthy), R.drawable.battery_biankuang_liang)

                findViewById<TextView>(R.id.tv_charging_count).text="${PreferenceStore.getInt("open_power_charging_count")}次"
                findViewById<TextView>(R.id.tv_voltage).text=it.batteryVoltage
                findViewById<TextView>(R.id.tv_temp).text="${it.batteryTem}°C"

                //电流
                (this@BatteryChargingActivity.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?).let {
                    // On APIs below 21 this is skipped and tv_electricity keeps its layout text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The value is in microamperes; integer division by 1000 and abs give
                        // milliamps without sign, so -1500000 becomes "1500mA".
                        it!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW).let {
                            findViewById<TextView>(R.id.tv_electricity).text=("${abs(((it)/1000))}mA")
                        }
                    }
                }
            }
        })

        findViewById<FrameLayout>(R.id.fl_a_conta).let {
            loadGGNative(it)
        }

        //返回
        findViewById<ImageView>(R.id.iv_back).let {
            it.setOnClickListener {
                finish()
            }
        }
    }

    override fun initListeners() {
    }


}
