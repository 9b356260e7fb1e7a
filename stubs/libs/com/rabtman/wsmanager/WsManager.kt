// Stand-in for the WsManager library (outside code that can't be had here): only the members this app calls.
package com.rabtman.wsmanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.rabtman.wsmanager.listener.WsStatusListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * A websocket connection on OkHttp that reconnects after a failure. Listener callbacks are posted to the
 * main thread.
 */
class WsManager private constructor(builder: Builder) {

    private val client: OkHttpClient = builder.client ?: OkHttpClient()
    private val wsUrl: String = builder.wsUrl ?: ""
    private val mainHandler = Handler(Looper.getMainLooper())
    private var wsStatusListener: WsStatusListener? = null
    @Volatile
    private var connected = false

    var webSocket: WebSocket? = null
        private set

    fun setWsStatusListener(listener: WsStatusListener?) {
        wsStatusListener = listener
    }

    @Synchronized
    fun startConnect() {
        webSocket = client.newWebSocket(Request.Builder().url(wsUrl).build(), socketListener)
    }

    /**
     * Sends a text frame; false when not connected or the frame cannot be queued.
     */
    @Synchronized
    fun sendMessage(msg: String): Boolean {
        val socket = webSocket
        return connected && socket != null && socket.send(msg)
    }

    /**
     * Every retry waits the same fixed delay and retries never stop, unlike the library, whose
     * delay grows with each failed attempt up to a cap.
     */
    private fun reconnect() {
        mainHandler.postDelayed({
            wsStatusListener?.onReconnect()
            startConnect()
        }, RECONNECT_DELAY)
    }

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            connected = true
            mainHandler.post { wsStatusListener?.onOpen(response) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            mainHandler.post { wsStatusListener?.onMessage(text) }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            mainHandler.post { wsStatusListener?.onMessage(bytes) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            connected = false
            mainHandler.post { wsStatusListener?.onClosing(code, reason) }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            connected = false
            mainHandler.post { wsStatusListener?.onClosed(code, reason) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            connected = false
            mainHandler.post { wsStatusListener?.onFailure(t, response) }
            // Only the current socket reconnects; a socket already replaced stays down.
            if (webSocket === this@WsManager.webSocket) reconnect()
        }
    }

    class Builder(val context: Context) {
        internal var client: OkHttpClient? = null
        internal var wsUrl: String? = null

        fun client(client: OkHttpClient): Builder {
            this.client = client
            return this
        }

        fun wsUrl(wsUrl: String): Builder {
            this.wsUrl = wsUrl
            return this
        }

        fun build(): WsManager = WsManager(this)
    }

    companion object {
        private const val RECONNECT_DELAY = 5000L
    }
}
