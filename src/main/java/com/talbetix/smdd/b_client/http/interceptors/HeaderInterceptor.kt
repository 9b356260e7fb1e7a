package com.talbetix.smdd.b_client.http.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Common request headers. The app sends none beyond OkHttp's own, so requests pass through.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
