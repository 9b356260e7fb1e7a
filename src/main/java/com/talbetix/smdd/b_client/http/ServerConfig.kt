package com.talbetix.smdd.b_client.http

/**
 * The server addresses. Set them before the first request: the clients read them when first built.
 */
object ServerConfig {
    var baseUrl: String = "https://api.example"
    var wsUrl: String = "wss://chat.example/app/wss"
}
