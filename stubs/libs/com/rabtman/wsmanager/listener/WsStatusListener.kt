// Stand-in for the WsManager library (outside code that can't be had here): only the members this app calls.
package com.rabtman.wsmanager.listener

import okhttp3.Response
import okio.ByteString

/**
 * Told about the connection; every callback arrives on the main thread.
 */
abstract class WsStatusListener {
    open fun onOpen(response: Response) {}
    open fun onMessage(text: String?) {}
    open fun onMessage(bytes: ByteString) {}
    open fun onReconnect() {}
    open fun onClosing(code: Int, reason: String?) {}
    open fun onClosed(code: Int, reason: String?) {}
    open fun onFailure(t: Throwable?, response: Response?) {}
}
