/*
 * API client that lazily creates an ApiService for the given hostType, with the shared cookie jar
 * attached to its HTTP client.
 */
package app.api.base

import app.base.ApiService
import app.base.BaseApiClient
import app.base.CookieJarHolder
import okhttp3.OkHttpClient

class MusicItem(hostType: Int) : BaseApiClient() {
    private val callbackHolder: ApiService by lazy { createService(ApiService::class.java, hostType) }
    override fun configureRetrofit(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJarHolder.getCookieJar())
    }
    fun callback(): ApiService {
        return callbackHolder
    }
}
