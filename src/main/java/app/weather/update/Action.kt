package app.weather.update

import android.util.Log
import app.api.base.MusicItem
import app.city.data.safeApiCall
import app.city.data.ToastUtils
import com.mivozo.vvfc.ApiResponse
import com.obvivik.weather.ConfigItem
import com.obvivik.weather.ConfigRequest
import com.data.model.FeedbackRequest
import com.obvivik.weather.xcds.Result
import com.data.model.weather.WeatherData
import java.io.IOException

class Action {
    suspend fun getUpdateStatu(
        request: ConfigRequest
    ): Result<ConfigItem> {
        return safeApiCall { updateStatu(request) }
    }

    suspend fun feedback(
        request: FeedbackRequest
    ): Result<String> {
        return safeApiCall { requestFeedback(request) }
    }

    suspend fun updateStatu(
        request: ConfigRequest
    ): Result<ConfigItem> {
        // Make the API call to get the config info
        val response: ApiResponse<ConfigItem> =
            MusicItem(1).callback().listConfigInfo(request)

        // A code of 200 means the call succeeded
        if (response.code == 200) {
            return Result.Success(response.data)
        } else {
            // Handle API error response
            val error = IOException("Failed to ${response.message}")
            return Result.Error(error)
        }
    }


    suspend fun requestFeedback(
        request: FeedbackRequest
    ): Result<String> {
        // Make the API call to send the feedback
        val response: ApiResponse<String> =
            MusicItem(1).callback().addFeedback(request)

        // A code of 200 means the call succeeded
        if (response.code == 200) {
            return Result.Success(response.data)
        } else {
            // Handle API error response
            val error = IOException("Failed to get feedback${response.message}")
            return Result.Error(error)
        }
    }

    suspend fun getWeatherInfo(
        header: Map<String, Any>,
        param: Map<String, Any>
    ): Result<WeatherData> {
        return safeApiCall { getWeather(header, param) }
    }

    suspend fun getWeather(
        header: Map<String, Any>,
        param: Map<String, Any>
    ): Result<WeatherData> {
        // Make the API call to get the weather
        val response: ApiResponse<WeatherData> =
            MusicItem(1).callback().getWeather(param, header)
        Log.e("天气数据", "获取数据" + response.code.toString())
        // A code of 200 means the call succeeded
        if (response.code == 200) {
            return Result.Success(response.data)
        } else {
            // Handle API error response
            ToastUtils.showLong(response.message)
            val error = IOException("Failed to get weather${response.message}")
            return Result.Error(error)
        }
    }

}
