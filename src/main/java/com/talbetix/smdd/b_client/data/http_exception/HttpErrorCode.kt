package com.talbetix.smdd.b_client.data.http_exception

/**
 * HTTP status codes the app tells apart, plus two codes of its own for failures without a status.
 */
enum class HttpErrorCode(val httpCode: Int) {
    NO_LOGIN(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    REQUEST_TIMEOUT(408),
    INTERNAL_SERVER_ERROR(500),
    BAD_GATEWAY(502),
    SERVICE_UNAVAILABLE(503),
    GATEWAY_TIMEOUT(504),
    UNKNOWN(-1),
    NETWORK_NOT_CONNECTED(-2)
}
