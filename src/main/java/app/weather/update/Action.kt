package app.weather.update

import android.util.Log
import app.city.data.Feel
import app.city.data.ToastUtils
import app.base.ApiModule
import com.mivozo.vvfc.ApiResponse
import com.obvivik.weather.ConfigItem
import com.obvivik.weather.ConfigRequest
import com.model.weather.FeedbackRequest
import com.obvivik.weather.xcds.Result
import com.model.weather.forecast.WeatherData
import java.io.IOException

class Action {
    suspend fun getUpdateStatu(
        request: ConfigRequest
    ): Result<ConfigItem> {
        return Feel.withContext { updateStatu(request) }
    }

    suspend fun feedback(
        request: FeedbackRequest
    ): Result<String> {
        return Feel.withContext { requestFeedback(request) }
    }

    suspend fun updateStatu(
        request: ConfigRequest
    ): Result<ConfigItem> {
        // Make the API call to get the config info
        val response: ApiResponse<ConfigItem> =
            ApiModule(1).component.listConfigInfo(request)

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
            ApiModule(1).component.addFeedback(request)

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
        return Feel.withContext { getWeather(header, param) }
    }

    suspend fun getWeather(
        header: Map<String, Any>,
        param: Map<String, Any>
    ): Result<WeatherData> {
        // Make the API call to get the weather
        val response: ApiResponse<WeatherData> =
            ApiModule(1).component.getWeather(header, param)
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
