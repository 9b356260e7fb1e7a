/*
 * Checks how repository calls turn HTTP statuses, a refused connection and codes inside a 200 body
 * into Result values. The first test points UploadFileRepository at a local MockWebServer and
 * queues one answer per status. The second calls VideoListRepository against the StandIn server
 * before and after logging in. setUp repoints the app and clears any cookie first, so each test
 * starts signed out.
 */
package com.talbetix.smdd.b_client.data

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.repository.UploadFileRepository
import com.talbetix.smdd.b_client.data.repository.VideoListRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BaseRepositoryTest {

    @Before
    fun setUp() {
        StandIn.use()
    }

    /**
     * The cast to Result.Error makes a Success fail the test with a ClassCastException, and the
     * code and message pair lets one assertEquals compare both.
     */
    private fun Result<*>.error() = (this as Result.Error).exception.let { it.code to it.msg }

    /** The app's uploads go to the address a server gave (here a MockWebServer), through BaseRepository.safeApiCall. */
    @Test
    fun httpCodesAndAFailedConnectionBecomeErrorsWithTheirMessages() {
        val server = MockWebServer()
        // The part is 100 bytes holding 0 to 99, written to the app's cache dir; the test only
        // needs some body to send.
        val part = File(AppContext.cacheDir, "part").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        fun send() = runBlocking(Dispatchers.IO) {
            UploadFileRepository().uploadFile(server.url("/upload/f1").toString(), "md5", "auth", 600, null, part)
        }
        val service = "服务器异常，请稍后重试"
        // (408 is not among them: OkHttp itself sends a request answered 408 once more)
        val expected = mapOf(401 to (401 to "登录已失效，请重新登录"), 403 to (403 to service), 404 to (404 to service),
            500 to (500 to service), 502 to (502 to service), 503 to (503 to service),
            504 to (504 to service), 409 to (-1 to "上传失败"), 418 to (-1 to "上传失败"))
        // Each status gets exactly one queued answer and one send, so queue and requests stay in
        // step: 401 keeps its code with its own message, 403 to 504 share the service message, and
        // 409 and 418 both become -1.
        for ((code, error) in expected) {
            server.enqueue(MockResponse().setResponseCode(code).setBody("refused"))
            assertEquals("HTTP $code", error, send().error())
        }
        // A 201 counts as success, and the answer's body text comes back as the data.
        server.enqueue(MockResponse().setResponseCode(201).setBody("stored"))
        assertEquals(Result.Success("stored"), send())

        // With the server shut down the connection itself fails, which maps to -2 instead of any
        // HTTP status.
        server.shutdown()
        assertEquals(-2 to "网络连接失败，请检查网络", send().error())
    }

    /** Codes inside a 200 answer (the backend stand-in's envelope): 0 is success, any other is an error with the server's message. */
    @Test
    fun bodyCodesOtherThanSuccessBecomeErrorsWithTheServersCodeAndMessage() {
        val repository = VideoListRepository()
        // setUp cleared the cookie, so this first call is refused with body code 401 before
        // StandIn.login runs.
        assertEquals(401 to "登录已失效，请重新登录", runBlocking(Dispatchers.IO) { repository.videoList(1, "success") }.error())
        StandIn.login()
        val page = runBlocking(Dispatchers.IO) { repository.videoList(1, "success") } as Result.Success
        assertEquals(3, page.data.total) // the seed's videos
        assertEquals(1404 to "视频不存在", runBlocking(Dispatchers.IO) { repository.deleteVideo("v404") }.error())
    }
}
