/*
 * Holds one live-room websocket connection through WsManager. liveMessage must be called first: it
 * builds an OkHttpClient with cookies, cache, the header interceptor and body logging, points
 * WsManager at the server's websocket URL with the user and room ids, attaches the caller's
 * listener and connects. sendMessage and disconnect then act on that stored manager.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.http.httpCache
import com.talbetix.smdd.b_client.http.interceptors.HeaderInterceptor
import com.talbetix.smdd.b_client.http.persistentCookieJar
import com.talbetix.smdd.b_client.http.ServerConfig
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class WebsocketRepository {
    /**
     * Set only by liveMessage, so sendMessage or disconnect before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wsManager: WsManager
    fun liveMessage(userId: String, roomId: String, wsListener: WsStatusListener) {
        val loggingInterceptor = HttpLoggingInterceptor()
        val builder = WsManager.Builder(AppContext)
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .cookieJar(persistentCookieJar)
            .cache(httpCache)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(loggingInterceptor.apply { level = HttpLoggingInterceptor.Level.BODY })
            .build()
        wsManager = builder
            .client(client)
            .wsUrl("${ServerConfig.wsUrl}?userid=$userId&roomid=$roomId")
            .build()
        wsManager.setWsStatusListener(wsListener)
        wsManager.startConnect()
    }

    fun sendMessage(msg: String):Boolean {
        return wsManager.sendMessage(msg)
    }

    fun disconnect() {
        // 1000 is the normal-closure code; the safe call does nothing when no socket is open yet.
        wsManager.webSocket?.close(1000, null)
    }
}
