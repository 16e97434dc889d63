/*
 * Keeps one app-wide location helper that runs a single high-accuracy location request and
 * publishes the outcome through the shared RegionInfo held in channel. The constructor builds the
 * client, its options and its listener, so the instance is ready as soon as getInstance first
 * returns. Each callback writes channel, sets state to 1 for a usable result or 0 otherwise,
 * notifies registered observers and then stops the client. Observers get no argument, so they must
 * read channel themselves.
 */
package app.city.data

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.location.client.core.LocationClient
import app.location.client.model.LocationListener
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.dfcx.xcvf.App
import com.obvivik.weather.RegionInfo
import java.util.Observable
import java.util.Observer

/**
 * Extends java.util.Observable, so setChanged must run before every notifyObservers call, or the
 * observers are never called.
 */
class LocationManager2 private constructor() : Observable() {
    /**
     * On failure only state is reset to 0, so the other fields keep whatever the last successful
     * result wrote.
     */
    val channel = RegionInfo()
    lateinit var locationClient: LocationClient
    private lateinit var locationOption: AMapLocationClientOption

    private val locationListener = object: LocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            location?.let {
                // Only a zero errorCode is handled as a fix; any other code goes to the error
                // branch.
                if (it.errorCode == 0) {
                    // 定位成功回调信息，设置相关消息
                    Log.e(TAG, "province:"+it.province+"=city:"+it.city+"=district"+it.district)
                    // A fix with no adCode is treated as a failure, even though errorCode was 0.
                    if (TextUtils.isEmpty(it.adCode)){
                        Log.e(TAG, "失败"+it.errorInfo.toString())
                        channel.state = 0
                        this@LocationManager2.setChanged()
                        this@LocationManager2.notifyObservers()
                    }else{
                        // For example, a city containing "香港" gets the fixed code "810000" and
                        // state 1, while province and district keep their earlier values.
                        if (it.city!!.contains("香港")){
                            channel.city = it.city
                            channel.state = 1
                            channel.code = "810000"
                        }else if (it.city!!.contains("澳门")){
                            channel.city = it.city
                            channel.state = 1
                            channel.code = "820000"
                        }else{
                            channel.province = it.province
                            channel.city = it.city
                            channel.district = it.district
                            channel.state = 1
                            channel.code = it.adCode
                        }
                        // Observers are notified with no argument and read the updated fields from
                        // channel.
                        this@LocationManager2.setChanged()
                        this@LocationManager2.notifyObservers()
                    }
                } else {
                    // 显示错误信息，如定位失败原因等
                    Log.e(TAG, "location Error, ErrCode:${it.errorCode}, errInfo:${it.errorInfo}" + "：：：" + it.locationDetail)
                    channel.state = 0 // 定位异常
                    this@LocationManager2.setChanged()
                    this@LocationManager2.notifyObservers()
                }
            }
            if (locationClient != null) {
                // Stopping after each callback makes every request one-shot, whether it succeeded
                // or failed.
                locationClient.stopLocation()
            }

        }
    }

    init {
        initLocation()
    }

    companion object {
        /**
         * The synchronized lazy delegate creates the single instance on the first getInstance
         * call, even when several threads call at once.
         */
        private val sInstance: LocationManager2 by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = { LocationManager2() })
        private val mHandler = Handler(Looper.getMainLooper()) { false }

        fun getInstance(): LocationManager2 = sInstance
    }

    fun registerObserver(observer: Observer){
        addObserver(observer)
    }

    //初始化定位参数
    fun initLocation() {
        //初始化client
        locationClient = LocationClient(App.instance)
        //设置定位回调listener
        locationClient.setLocationListener(locationListener)
        //初始化AMapLocationClientOption对象
        locationOption = AMapLocationClientOption()
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // Address data is needed because the listener reads province, city, district and adCode.
        locationOption.setNeedAddress(true)
        // Asks for a single fix, which matches the listener stopping the client after every
        // callback.
        locationOption.setOnceLocation(true)
        locationOption.setOnceLocationLatest(true)
        // The timeout is in milliseconds, so 10000 gives 10 seconds.
        locationOption.setHttpTimeOut(10000)
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption)
    }

    //销毁定位
    fun destroyLocation() {
        if (locationClient != null) {
            locationClient.stopLocation()
            locationClient.onDestroy()
        }
    }
}

const val TAG = "LocationUtils"
