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
import uc608ud558ub2e4ud558ud558ub2e4ud3b8.uc608ud3b8ub2e4ud558.ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4_2
import uc608ud558ub2e4ud558ud558ub2e4ud3b8.uc608ud3b8ub2e4ud558.uc608ub2e4ud558ud558uc608uc608_2
import uc608ud558ub2e4ud558ud558ub2e4ud3b8.uc608ud3b8ub2e4ud558.ud558ub2e4ud3b8ud558ud3b8_2
import uc608ud558ub2e4ud558ud558ub2e4ud3b8.uc608ud3b8ub2e4ud558.ud558ud3b8ud558ub2e4ud558
import uc608ud558ub2e4ud558ud558ub2e4ud3b8.uc608ud3b8ub2e4ud558.ud558ud3b8ud558uc608ud558ub2e4_2

interface ApiService {
   @POST("ntyyap/agmbrv/configInfo/list.json")
   suspend fun listConfigInfo(@Body r: ConfigRequest): ApiResponse<ConfigItem>
   @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
   suspend fun getConfig(): ApiResponse<List<ConfigEntry>>
   @POST("ntyyap/agmbrv/feedback/add.json")
   suspend fun addFeedback(@Body r: FeedbackRequest): ApiResponse<String>
   @ub2e4ud3b8uc608ub2e4uc608ud3b8ub2e4ub2e4_2("jzw/search")
   suspend fun search(@ud558ud3b8ud558ub2e4ud558 params: Map<String, Any>): SearchResult

   @uc608ub2e4ud558ud558uc608uc608_2
   @POST("ntyyap/agmbrv/weather/getWeather.json")
   suspend fun getWeather(@ud558ud3b8ud558uc608ud558ub2e4_2 params: Map<String, Any>, @ud558ub2e4ud3b8ud558ud3b8_2 headers: Map<String, Any>): ApiResponse<WeatherData>
}
