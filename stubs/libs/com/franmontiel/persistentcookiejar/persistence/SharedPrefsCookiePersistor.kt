// Stand-in for the PersistentCookieJar library (outside code that can't be had here): only the members this app calls.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import com.franmontiel.persistentcookiejar.cache.identity
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Where persistent cookies are stored between runs.
 */
interface CookiePersistor {
    fun loadAll(): List<Cookie>
    fun saveAll(cookies: Collection<Cookie>)
    fun removeAll(cookies: Collection<Cookie>)
    fun clear()
}

/**
 * Keeps each cookie in SharedPreferences as its Set-Cookie text, keyed by its identity.
 */
class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    override fun loadAll(): List<Cookie> {
        return preferences.all.values.mapNotNull { value ->
            val text = value as? String ?: return@mapNotNull null
            val url = "https://${text.substringAfterLast('|')}/".toHttpUrlOrNull() ?: return@mapNotNull null
            Cookie.parse(url, text.substringBeforeLast('|'))
        }
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = preferences.edit()
        // The domain rides along, since a host-only cookie's text does not name it.
        cookies.forEach { editor.putString(it.identity(), it.toString() + "|" + it.domain) }
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = preferences.edit()
        cookies.forEach { editor.remove(it.identity()) }
        editor.apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }
}
