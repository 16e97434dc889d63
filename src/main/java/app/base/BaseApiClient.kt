/*
 * Builds Retrofit services over an OkHttp client that a subclass finishes configuring.
 * createService gets a new client from createRetrofit, adds a Gson converter and takes the base
 * URL from BaseUrlProvider by type. createRetrofit computes the shared parameters once, when the
 * client is built. It then chains three interceptors, sets 5-second connect and read timeouts and
 * calls configureRetrofit before building.
 */
package app.base

import android.annotation.SuppressLint
import app.city.data.DeviceIdUtils
import app.city.data.MmkvUtils
import app.city.data.VersionInfo
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

abstract class BaseApiClient {
    
    /**
     * Reads each response body fully into memory as a string, then returns a copy of the response
     * carrying that text. A response without a body keeps a null body.
     */
    @SuppressLint("BinaryOperationInTimber")
    private val loggingInterceptor: Interceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()

            val t1 = System.nanoTime()

            val response: Response = chain.proceed(chain.request())
            val t2 = System.nanoTime()

            val responseBody: ResponseBody? = response.body
            val contentType: MediaType? = responseBody?.contentType()
            
            val stringBody: String? = response.body?.string()
              
            // The body was consumed as a string, so hand back a fresh one with the same content type
            val newResponseBody = if (stringBody != null) {
                stringBody.toResponseBody(contentType)
            } else {
                null
            }
            
            return response.newBuilder().body(newResponseBody).build()
        }
    }
    
    /**
     * 构建公共参数
     */
    open fun buildCommonParams(): MutableMap<String, Any> {
        val maps: MutableMap<String, Any> = HashMap()
        val brand: String = DeviceIdUtils.getManufacturer().lowercase()
        val reqtime: Long = System.currentTimeMillis()
        val appverStr = VersionInfo.getAppVersionName()
        // The version name with its dots removed: "1.2.3" becomes 123 and "1.10.0" becomes 1100.
        // Any non-digit left over makes toInt throw.
        val appver: Int = appverStr.replace(".", "").toInt()
            
         
        maps["brand"] = brand
        maps["reqtime"] = reqtime
        maps["reqAppSource"] = "rjwjgl"
        maps["appver"] = appver
        maps["reqimei"] = ""
        maps["channel"] = MmkvUtils.getString("cpt_chl") ?: ""

        return maps
    }
    
    fun createRetrofit(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val level = HttpLoggingInterceptor()
        level.setLevel(HttpLoggingInterceptor.Level.BASIC)
        // Application interceptors run in the order they are added, so CharKeyUtils sees each
        // request first and the body-reading interceptor sits nearest the network.
        builder.addInterceptor(CharKeyUtils(buildCommonParams()))
        builder.addInterceptor(level)
        builder.addInterceptor(loggingInterceptor)
        builder.connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
        
        // Runs after the defaults, so a subclass can add interceptors behind these or set the
        // timeouts again.
        configureRetrofit(builder)
        
        return builder.build()
    }
    
    abstract fun configureRetrofit(builder: OkHttpClient.Builder)
    
    /**
     * 创建 Service
     */
    fun <S> createService(serviceClass: Class<S>, baseUrlType: Int): S {
        val builder: Retrofit.Builder = Retrofit.Builder().apply {
            client(createRetrofit())
            addConverterFactory(GsonConverterFactory.create())
            baseUrl(BaseUrlProvider.getBaseUrl(baseUrlType))
        }
        return builder.build().create(serviceClass)
    }
}
