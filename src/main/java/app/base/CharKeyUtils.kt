package app.base

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common parameters to every request's query
 */
class CharKeyUtils(private val params: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.newBuilder()
        for ((key, value) in params) {
            url.addQueryParameter(key, value.toString())
        }
        return chain.proceed(chain.request().newBuilder().url(url.build()).build())
    }
}
