/*
 * Builds three lazily created Retrofit instances that share one cookie jar, one disk cache, one
 * TLS setup and the header interceptor: retrofit parses JSON with Gson, uploadRetrofit uses
 * ToStringConverterFactory, and downloadRetrofit also reports progress. Progress flows from
 * DownloadListenerInterceptor into progressListener, which throttles it and forwards it to
 * whatever downloadListener is set at that moment. Only one downloadListener is held at a time, so
 * every download made through downloadRetrofit reports to the same listener. The throttle
 * timestamp is also shared across all downloads.
 */
package com.talbetix.smdd.b_client.http

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.http.interceptors.DownloadListenerInterceptor
import com.talbetix.smdd.b_client.http.interceptors.HeaderInterceptor
import com.talbetix.smdd.b_client.http.interceptors.ProgressListener
import com.talbetix.smdd.b_client.ktx.ext.ensureDir
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Clears the cookies of persistentCookieJar, both in memory and in its SharedPreferences store.
 */
fun clearCookie() {
    // All three clients use this one jar, so clearing it drops the session for every request made
    // afterwards.
    persistentCookieJar.clear()
}

//用于下载文件的监听
var downloadListener: DownloadListener? = null

//缓存
val cacheFile: File by lazy {
    val cacheFile = File(AppContext.cacheDir, "webServiceApi")
    cacheFile.ensureDir()
    cacheFile
}

// One cache on this directory for every client (a directory takes one Cache at a time), capped at
// 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB).
val httpCache: Cache by lazy { Cache(cacheFile, 1024 * 1024 * 1024) }

//cookie
private val sharePrefsCookiePersistor: SharedPrefsCookiePersistor by lazy {
    // Stores cookies in SharedPreferences, so they survive a process restart.
    SharedPrefsCookiePersistor(AppContext)
}

//基本cookie
val persistentCookieJar: PersistentCookieJar by lazy {
    // SetCookieCache keeps the cookies in memory, and the persistor backs them with
    // SharedPreferences.
    PersistentCookieJar(
        SetCookieCache(),
        sharePrefsCookiePersistor
    )
}

//接口的封装
val retrofit: Retrofit by lazy {
    // Application interceptors run in the order they are added, so the logger sees each request as
    // HeaderInterceptor left it.
    val httpLoggingInterceptor = HttpLoggingInterceptor()
    Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                    OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .cookieJar(persistentCookieJar)
                            .cache(httpCache)
                            .sslSocketFactory(createSSLSocketFactory(), defaultTrustManager())
                            .hostnameVerifier(SdcHostnameVerifier())
                            .addInterceptor(HeaderInterceptor())
                            .addInterceptor(httpLoggingInterceptor.apply {
                                // Inside apply this is the same instance, and BODY logs full
                                // request and response bodies.
                                httpLoggingInterceptor.level =
                                    HttpLoggingInterceptor.Level.BODY
                            }).build()
            )
            .baseUrl(ServerConfig.baseUrl)
            .build()

}

//上传用
val uploadRetrofit: Retrofit by lazy {
    // Uses the same client setup as retrofit, but logs at BASIC, which records only request and
    // response lines, not the uploaded bodies.
    val httpLoggingInterceptor = HttpLoggingInterceptor()
    Retrofit.Builder()
            .addConverterFactory(ToStringConverterFactory())
            .client(
                    OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .cookieJar(persistentCookieJar)
                            .cache(httpCache)
                            .sslSocketFactory(createSSLSocketFactory(), defaultTrustManager())
                            .hostnameVerifier(SdcHostnameVerifier())
                            .addInterceptor(HeaderInterceptor())
                            .addInterceptor(httpLoggingInterceptor.apply {
                                httpLoggingInterceptor.level =
                                    HttpLoggingInterceptor.Level.BASIC
                            }).build()
            )
            .baseUrl(ServerConfig.baseUrl)
            .build()

}

//下载进度监听
val progressListener: ProgressListener = object : ProgressListener {
    //每隔500毫秒更新一次进度
    var lastUpdateTime: Long = 0

    // lastUpdateTime starts at 0, so the first call always passes the 500 ms check.
    override fun update(url: String?, bytesRead: Long, contentLength: Long, done: Boolean) {
        val update = System.currentTimeMillis()
        if (update - lastUpdateTime > 500) {
            // 长度未知时不计算百分比
            if (contentLength > 0) {
                // The product is computed as a Long before dividing, so large files don't
                // overflow. For example, bytesRead 250 with contentLength 1000 gives 100 * 250 /
                // 1000 = 25.
                downloadListener?.progress((100 * bytesRead / contentLength).toInt())
            }
            // The timestamp advances even when the length is unknown, so the throttle window still
            // applies.
            lastUpdateTime = update
        }
        if (done) {
            // This call sits outside the throttle check, so complete is called whenever done is
            // true, however recent the last progress update was.
            downloadListener?.complete()
        }
    }
}

//下载文件
val downloadRetrofit: Retrofit by lazy {
    // The progress interceptor is added before the logger, so it runs ahead of logging for each
    // download.
    val httpLoggingInterceptor = HttpLoggingInterceptor()
    Retrofit.Builder()
            .addConverterFactory(ToStringConverterFactory())
            .client(
                    OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .cookieJar(persistentCookieJar)
                            .cache(httpCache)
                            .sslSocketFactory(createSSLSocketFactory(), defaultTrustManager())
                            .hostnameVerifier(SdcHostnameVerifier())
                            .addInterceptor(HeaderInterceptor())
                            .addInterceptor(DownloadListenerInterceptor(progressListener))
                            .addInterceptor(httpLoggingInterceptor.apply {
                                httpLoggingInterceptor.level =
                                    HttpLoggingInterceptor.Level.BASIC
                            }).build()
            )
            .baseUrl(ServerConfig.baseUrl)
            .build()

}
