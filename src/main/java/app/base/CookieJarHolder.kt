package app.base

import com.core.sdk.SdkHelper
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

object CookieJarHolder {
    private val cookiePersistor = SharedPrefsCookiePersistor(SdkHelper.getSharedHelper())
    private val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)

    fun getCookieJar(): PersistentCookieJar = cookieJar
}
