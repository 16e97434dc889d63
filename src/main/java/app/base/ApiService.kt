/*
 * Declares the Retrofit endpoints as suspend functions, so each call runs inside a coroutine and
 * returns the parsed body. Most replies come wrapped in ApiResponse, but search returns
 * SearchResult directly.
 */
package app.base

import com.mivozo.vvfc.ApiResponse
import com.obvivik.weather.ConfigItem
import com.obvivik.weather.ConfigRequest
import com.data.model.ConfigEntry
import com.data.model.FeedbackRequest
import com.data.model.SearchResult
import com.data.model.weather.WeatherData
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.QueryMap
import retrofit2.http.FieldMap

interface ApiService {
   @POST("ntyyap/agmbrv/configInfo/list.json")
   suspend fun listConfigInfo(@Body r: ConfigRequest): ApiResponse<ConfigItem>
   @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
   suspend fun getConfig(): ApiResponse<List<ConfigEntry>>
   @POST("ntyyap/agmbrv/feedback/add.json")
   suspend fun addFeedback(@Body r: FeedbackRequest): ApiResponse<String>
   @GET("jzw/search")
   suspend fun search(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): SearchResult

   @FormUrlEncoded
   @POST("ntyyap/agmbrv/weather/getWeather.json")
   suspend fun getWeather(@FieldMap params: Map<String, @JvmSuppressWildcards Any>, @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>): ApiResponse<WeatherData>
}
