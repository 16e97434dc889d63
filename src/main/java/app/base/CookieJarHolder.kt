/*
 * Keeps one shared cookie jar that caches cookies in memory and persists them through
 * SharedPrefsCookiePersistor, so every getCookieJar caller sees the same cookies.
 */
package app.base

import com.dfcx.xcvf.App
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

object CookieJarHolder {
    /**
     * Built on first access to the object, so App.instance must already be set.
     */
    private val cookiePersistor = SharedPrefsCookiePersistor(App.instance.getSharedHelper())
    private val cookieJar = PersistentCookieJar(SetCookieCache(), cookiePersistor)

    fun getCookieJar(): PersistentCookieJar = cookieJar
}
