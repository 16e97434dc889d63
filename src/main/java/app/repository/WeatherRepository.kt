/*
 * Fetches weather data by handing the params and extras maps, unchecked and unchanged, to the
 * injected Action, then returns its Result<WeatherData> exactly as received.
 */
package app.repository

import app.weather.update.Action
import com.obvivik.weather.xcds.Result
import com.data.model.weather.WeatherData

/**
 * Weather Repo
 */
class WeatherRepository constructor(
    private val weatherWGRemoteDataSource: Action,
) {
    suspend fun getWeatherInfo(
        params: Map<String, Any>,
        extras: Map<String, Any>,
    ): Result<WeatherData> {
        val result = weatherWGRemoteDataSource.getWeatherInfo(params, extras)

        if (result is Result.Success) {
        }

        return result
    }
}
