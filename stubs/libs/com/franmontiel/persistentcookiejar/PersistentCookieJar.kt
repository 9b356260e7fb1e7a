// Stand-in for the PersistentCookieJar library (outside code that can't be had here): only the members this app calls.
package com.franmontiel.persistentcookiejar

import com.franmontiel.persistentcookiejar.cache.CookieCache
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * A cookie jar served from memory and backed by the persistor: persistent cookies outlive the process,
 * session cookies live until it ends. Expired cookies are dropped from both when met.
 */
class PersistentCookieJar(
    private val cache: CookieCache,
    private val persistor: CookiePersistor
) : CookieJar {

    init {
        cache.addAll(persistor.loadAll())
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
        persistor.saveAll(cookies.filter { it.persistent })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = cache.filter { it.expiresAt < now }
        expired.forEach { cache.remove(it) }
        persistor.removeAll(expired)
        return cache.filter { it.matches(url) }
    }

    /**
     * Forgets every cookie, in memory and in the store.
     */
    @Synchronized
    fun clear() {
        cache.clear()
        persistor.clear()
    }
}
