/*
 * Uploads a local file to a given URL, either as a blocking call that maps the HTTP status to a
 * TaskResult or as a suspending call that yields a Result. Both open the file as a stream, wrap it
 * in FileRequestBody and close it once the request returns. The blocking path runs inside apiCall,
 * which turns any thrown exception into an error Response so the status mapping always receives a
 * Response.
 */
package com.talbetix.smdd.b_client.data.repository

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.uploadRetrofit
import com.talbetix.smdd.b_client.utils.FileRequestBody
import com.talbetix.smdd.b_client.utils.Log_e
import com.talbetix.smdd.upload_lib.task.TaskErrorMessage
import com.talbetix.smdd.upload_lib.task.TaskResult
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

class UploadFileRepository : BaseRepository() {

    fun uploadFileSync(url: String, md5: String, authorization: String, expires: Int, range: String?, file: File) =
        apiCall {
            val service = uploadRetrofit.create(ServiceApi::class.java)
            val inputStream = FileInputStream(file)
            val requestFile = FileRequestBody(inputStream)
            // use closes the stream only after execute() returns, so the body can still read it
            // while sending; a missing file already throws when the stream is opened, which
            // apiCall maps to code 888.
            inputStream.use { service.uploadFileSync(url, md5, authorization, expires, range, requestFile).execute() }
        }.executeResponseSync()

    private fun Response<String>.executeResponseSync(
            successBlock: (() -> Unit)? = null,
            errorBlock: (() -> Unit)? = null
    ): TaskResult<String> {
        Log_e("${code()}   ")
        // 200 yields Complete and 201 yields Success, each with the body or an empty string; any
        // other code, including 888 or 638 from apiCall, becomes Error with that code and the
        // response message.
        return when (code()) {
            HttpURLConnection.HTTP_OK -> {
                TaskResult.Complete(body() ?: "")
            }
            HttpURLConnection.HTTP_CREATED -> {
                TaskResult.Success(body() ?: "")
            }
            else -> {
                TaskResult.Error(TaskErrorMessage(code(), message()))
            }
        }
    }

    private fun <T> apiCall(
        errorMessage: String = AppContext.resources.getString(R.string.service_error),
        call: () -> Response<T>
    ): Response<T> {
        try {
            return call()
        } catch (e: Exception) {
            // Only FileNotFoundException gets 888; every other exception, such as a network
            // failure, gets 638, both with an empty body.
            Log_e("", e)
            if (e is FileNotFoundException) {
                return Response.error(888, "".toResponseBody())
            }
            return Response.error(638, "".toResponseBody())
        }
    }

    suspend fun uploadFile(url: String, md5: String, authorization: String, expires: Int, range: String?, file: File): Result<Any> {
        return safeApiCall(call = { requestUploadFile(url, md5, authorization, expires, range, file) }, errorMessage = "上传失败")
    }

    private suspend fun requestUploadFile(url: String, md5: String, authorization: String, expires: Int, range: String?, file: File): Result<Any> {
        val service = uploadRetrofit.create(ServiceApi::class.java)
        val inputStream = FileInputStream(file)
        val requestFile = FileRequestBody(inputStream)
        // use closes the stream after the suspending call completes.
        val response = inputStream.use { service.uploadFile(url, md5, authorization, expires, range, requestFile) }
        return executeUploadFileResponse(response)
    }

    private suspend fun executeUploadFileResponse(response: Any,
                                                  successBlock: (suspend CoroutineScope.() -> Unit)? = null,
                                                  errorBlock: (suspend CoroutineScope.() -> Unit)? = null): Result<Any> {
        // The response status is not read here, so any value the call returns is wrapped in
        // Result.Success after the optional success block runs in this scope.
        return coroutineScope {
            successBlock?.invoke(this) //以协程域形式执行成功回调
            Result.Success(response)
        }
    }

}
