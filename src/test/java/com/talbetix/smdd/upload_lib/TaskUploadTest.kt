/*
 * Robolectric tests that run the upload library's TaskManager, built from the app's taskConfig,
 * against a MockWebServer that records each part's X-Content-Range header and answers each part.
 * The cases are: a file split into 1 MiB parts, a pause and resume, a refused part, a video that
 * cannot be read, and the end of the worker thread on destroy. Listener callbacks become words in
 * events. ranges and events are synchronized lists because the server's dispatcher and the
 * listener run on threads other than the test's. Each test resets the database helper before and
 * after it, and tearDown destroys the manager and stops the server.
 */
package com.talbetix.smdd.upload_lib

import com.talbetix.smdd.b_client.waitFor
import com.talbetix.smdd.b_client.utils.taskConfig
import com.talbetix.smdd.upload_lib.exception.TaskException
import com.talbetix.smdd.upload_lib.manager.TaskManager
import com.talbetix.smdd.upload_lib.service.TaskService
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import com.talbetix.smdd.upload_lib.task.TaskListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskUploadTest {
    private val server = MockWebServer()
    /**
     * Every X-Content-Range in arrival order; the tests compare it with the exact list of parts
     * expected.
     */
    private val ranges: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var manager: TaskManager
    private lateinit var dir: File

    /**
     * Turns each callback into a word in events; progress and working callbacks are ignored.
     */
    private val listener = object : TaskListener {
        override fun onProgress() {}
        override fun onRemoved() { events.add("removed") }
        override fun onStart() { events.add("start") }
        override fun onFailed(e: TaskException?) { events.add("failed") }
        override fun onComplete() { events.add("complete") }
        override fun onPaused() { events.add("paused") }
        override fun onWaited() { events.add("waited") }
        override fun onWorking(percent: Float) {}
    }

    @Before
    fun setUp() {
        resetDataBaseHelper()
        dir = RuntimeEnvironment.getApplication().cacheDir
        // the app's own taskConfig: parts of 1 MiB sent through UploadFileRepository
        manager = onIo { TaskService.getTaskManager(RuntimeEnvironment.getApplication(), taskConfig) }
    }

    @After
    fun tearDown() {
        manager.destroy()
        server.shutdown()
        resetDataBaseHelper()
    }

    private fun newTask(id: String, length: Int): TaskInfoModel {
        val video = File(dir, "$id.mp4")
        // Bytes cycle through 0..250, so the file holds exactly length bytes of known content.
        video.writeBytes(ByteArray(length) { (it % 251).toByte() })
        return TaskInfoModel().apply {
            taskId = id
            createTime = System.currentTimeMillis()
            uri = server.url("/upload/$id").toString()
            path = video
            size = video.length()
            name = id
            md5 = "md5-$id"
            authorization = "auth-$id"
            expires = 600
            taskStatus = TaskStatus.STATUS_NONE
            setTaskListener(listener)
        }
    }

    /** "bytes S-E/size": the part holding the last byte is answered 200, the others 201. */
    private fun answer(range: String): MockResponse {
        // For "bytes 2097152-2621439/2621440" the text after the dash is "2621439/2621440", so end
        // is 2621439 and size is 2621440; end + 1 equals size, so that last part gets 200.
        val (end, size) = range.removePrefix("bytes ").split("-")[1].split("/").map { it.toLong() }
        return MockResponse().setResponseCode(if (end + 1 == size) 200 else 201)
    }

    @Test
    fun partsAreSentWithRangesPausedResumedAndFinishedOn200() {
        // secondArrived opens when the second part reaches the server, and releaseSecond holds
        // that part's answer until the test has asked for the pause, so the pause lands while a
        // part is in flight.
        val secondArrived = CountDownLatch(1)
        val releaseSecond = CountDownLatch(1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val range = request.getHeader("X-Content-Range")!!
                ranges.add(range)
                assertEquals("md5-v1", request.getHeader("Content-MD5"))
                assertEquals("auth-v1", request.getHeader("Authorization"))
                assertEquals("600", request.getHeader("Bmi-Expires"))
                // True only on the second request; the part sent again after resume makes the
                // count 3.
                if (ranges.size == 2) {
                    secondArrived.countDown()
                    releaseSecond.await(10, TimeUnit.SECONDS)
                }
                return answer(range)
            }
        }
        // 2.5 MiB is 2621440 bytes: two full 1048576-byte parts and a last one of 524288 bytes.
        val task = newTask("v1", MIB * 5 / 2)
        onIo { manager.newTask(task) }
        assertTrue(secondArrived.await(10, TimeUnit.SECONDS))

        onIo { manager.pause(task) }
        releaseSecond.countDown()
        // Waits until progress reads 1 before checking that no third request went out.
        waitFor { task.progress == 1 }
        Thread.sleep(550) // pause and resume are taken at most once every 500 ms
        assertEquals(TaskStatus.STATUS_PAUSED, task.taskStatus)
        // Only two requests arrived: the pause stopped the upload before the third part.
        assertEquals(2, ranges.size)

        onIo { manager.resume(task) }
        // Waits for both the status and the complete callback, since events is read right after.
        waitFor { task.taskStatus == TaskStatus.STATUS_COMPLETED && events.contains("complete") }
        // the part acknowledged before the pause is sent again on resume
        assertEquals(listOf("bytes 0-1048575/2621440", "bytes 1048576-2097151/2621440", "bytes 1048576-2097151/2621440",
            "bytes 2097152-2621439/2621440"), ranges)
        assertTrue(events.contains("paused"))
        // The task's parts sit in a folder named by its id under taskConfig.fileSplitPath; the
        // test waits for that folder to go.
        waitFor { !File(taskConfig.fileSplitPath, "v1").exists() }
        assertTrue(onIo { manager.getAllTasking() }.isEmpty())
    }

    @Test
    fun refusedPartPutsTheTaskInError() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                ranges.add(request.getHeader("X-Content-Range")!!)
                return MockResponse().setResponseCode(403)
            }
        }
        // 1.5 MiB is 1572864 bytes, or two parts; the 403 on the first means the second is never
        // sent.
        val task = newTask("v2", MIB * 3 / 2)
        onIo { manager.newTask(task) }
        waitFor { task.taskStatus == TaskStatus.STATUS_ERROR && events.contains("failed") }
        assertEquals(listOf("bytes 0-1048575/1572864"), ranges)
        // progress may still be null when no part succeeded, so null is read as 0.
        assertEquals(0, task.progress ?: 0)

        // the slot is free again: the next task starts at once instead of waiting
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request.getHeader("X-Content-Range")!!.also { ranges.add(it) })
        }
        val next = newTask("v3", 1500)
        // Cleared so that only the next task's requests are compared.
        ranges.clear()
        onIo { manager.newTask(next) }
        waitFor { next.taskStatus == TaskStatus.STATUS_COMPLETED }
        // No waited callback: the failed task does not make the next one wait.
        assertFalse(events.contains("waited"))
        // 1500 bytes fit in one part, which is also the last, so it is answered 200.
        assertEquals(listOf("bytes 0-1499/1500"), ranges)
    }

    @Test
    fun aVideoThatCantBeReadPutsTheTaskInErrorAndFreesItsSlot() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request.getHeader("X-Content-Range")!!)
        }
        // The video is deleted before the task is added, so reading it fails.
        val gone = newTask("v4", 1500).apply { path!!.delete() }
        onIo { manager.newTask(gone) }
        waitFor { gone.taskStatus == TaskStatus.STATUS_ERROR && events.contains("failed") }

        // v5 completing shows the failed task did not keep the manager busy.
        val next = newTask("v5", 1500)
        onIo { manager.newTask(next) }
        waitFor { next.taskStatus == TaskStatus.STATUS_COMPLETED }
    }

    @Test
    fun destroyingTheManagerEndsItsUploadThread() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request.getHeader("X-Content-Range")!!)
        }
        // Executors' default thread factory names its threads pool-N-thread-M. The onIo thread
        // already exists from setUp, so it is in before, and the difference taken after the upload
        // is the manager's worker alone; single() fails if more than one new thread appeared.
        fun poolThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("pool-") }.toSet()
        val before = poolThreads()
        val task = newTask("d1", 1500)
        onIo { manager.newTask(task) }
        waitFor { task.taskStatus == TaskStatus.STATUS_COMPLETED }
        val worker = (poolThreads() - before).single()

        onIo { manager.destroy() }
        // join waits at most 5 seconds; isAlive then tells whether destroy ended the worker.
        worker.join(5000)
        assertFalse(worker.isAlive)
    }

    private companion object {
        const val MIB = 1024 * 1024
    }
}
