/*
 * Retrofit converter factory for plain-text bodies, used only when a call's declared type is
 * exactly String. For every other type it steps aside.
 */
package com.talbetix.smdd.b_client.http

import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads String responses as plain text and sends String bodies as plain text.
 */
class ToStringConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Returning null tells Retrofit to try the next registered factory.
        if (type != String::class.java) return null
        // string() reads the whole body into memory, decoding with the Content-Type charset (UTF-8
        // when none is given).
        return Converter<ResponseBody, String> { it.string() }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        if (type != String::class.java) return null
        return Converter<String, RequestBody> { it.toRequestBody("text/plain; charset=UTF-8".toMediaTypeOrNull()) }
    }
}
