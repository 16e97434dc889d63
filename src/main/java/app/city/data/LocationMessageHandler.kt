/*
 * Updates the shared LocationHelper from handler messages, then applies locationOption and
 * notifies observers: what 1 sets state 0, while what 2 looks up the city name for an SPWPA's cid
 * and sets state 1 with that city. Returning true marks every message handled, including unknown
 * codes.
 */
package app.city.data

import android.os.Handler
import android.os.Message
import android.util.Log
import com.obvivik.weather.SPWPA

object LocationMessageHandler : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                LocationHelper.sharedHelper.locationState.state = 0
                LocationHelper.locationOption(LocationHelper.sharedHelper)
                LocationHelper.sharedHelper.notifyObservers()
            }
            2 -> {
                // msg.obj must be an SPWPA here, or the cast throws ClassCastException.
                val location = msg.obj as SPWPA
                val cityName = CityManager.getCityName(location.cid)

                Log.e("LocationUtils==", cityName)

                LocationHelper.sharedHelper.locationState.state = 1
                LocationHelper.sharedHelper.locationState.city = cityName

                LocationHelper.locationOption(LocationHelper.sharedHelper)
                LocationHelper.sharedHelper.notifyObservers()
            }
        }

        return true

    }

}
