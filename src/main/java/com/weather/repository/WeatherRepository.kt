/*
 * Fetches weather info on the IO dispatcher through the injected repository and posts the outcome
 * to weatherLiveData as Any. Observers therefore receive either the fetched data or an exception,
 * and must check which type arrived.
 */
package com.weather.repository

import androidx.lifecycle.MutableLiveData
import com.obvivik.weather.xcds.Result
import com.weather.repository.base.ScopedLaunchViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WeatherRepository(
    private val WGWeatherRepository: app.repository.WeatherRepository
) : ScopedLaunchViewModel() {

    val weatherLiveData = MutableLiveData<Any>()
    private val secondaryLiveData = MutableLiveData<Any>()

    fun getWeatherInfo(
        headers: MutableMap<String, Any>,
        map: MutableMap<String, Any>
    ) = launchUI {
        val result = withContext(Dispatchers.IO) { WGWeatherRepository.getWeatherInfo(headers, map) }

        if (result is Result.Success) {
            // A success that carries no data is reported as an IOException, so observers never
            // receive null.
            if (result.data == null)
                weatherLiveData.value = IOException("Failed to get data")
            else
                weatherLiveData.value = result.data
        } else if (result is Result.Error) {
            weatherLiveData.value = result.exception
        }
    }
}
