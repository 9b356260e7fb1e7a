// Stand-in for the PersistentCookieJar library (outside code that can't be had here): only the members this app calls.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

/**
 * The cookies held in memory.
 */
interface CookieCache : Iterable<Cookie> {
    fun addAll(cookies: Collection<Cookie>)
    fun remove(cookie: Cookie)
    fun clear()
}

/**
 * A set of cookies in which a new cookie replaces the one with the same name, domain, path and flags.
 */
class SetCookieCache : CookieCache {

    private val cookies = LinkedHashMap<String, Cookie>()

    override fun addAll(cookies: Collection<Cookie>) {
        cookies.forEach { this.cookies[it.identity()] = it }
    }

    override fun remove(cookie: Cookie) {
        cookies.remove(cookie.identity())
    }

    override fun clear() {
        cookies.clear()
    }

    override fun iterator(): Iterator<Cookie> = ArrayList(cookies.values).iterator()
}

internal fun Cookie.identity(): String =
    (if (secure) "https" else "http") + "://" + domain + path + "|" + name + "|" + hostOnly
