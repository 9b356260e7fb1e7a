/*
 * Robolectric round trip of one upload task through the task database: it is stored, read back,
 * updated by a second write with the same id, found by status and then deleted. The database
 * helper singleton is reset before and after the test, so the test opens its own database. The
 * body runs inside onIo.
 */
package com.talbetix.smdd.upload_lib

import com.talbetix.smdd.upload_lib.db.AppDataBaseHelper
import com.talbetix.smdd.upload_lib.db.DataBaseManagerImpl
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TaskDatabaseTest {

    @Before
    fun setUp() = resetDataBaseHelper()

    @After
    fun tearDown() = resetDataBaseHelper()

    @Test
    fun taskIsStoredAndReadBack() = onIo {
        val manager = DataBaseManagerImpl(AppDataBaseHelper.getInstance(RuntimeEnvironment.getApplication()))
        val task = TaskInfoModel().apply {
            taskId = "42"
            createTime = 1600000000000L
            uri = "https://upload.example/v/42"
            path = File("/data/video.mp4")
            // 5,000,000,000 is above Int.MAX_VALUE (2,147,483,647), so reading it back unchanged
            // shows the size is kept as a long.
            size = 5000000000L
            name = "video"
            md5 = "abc"
            authorization = "token"
            expires = 600
            // Names with spaces check that the part list comes back as the same files.
            splitFiles = arrayListOf(File("/cache/video/video 1.temp"), File("/cache/video/video 2.temp"))
            progress = 1
            percent = 0.5f
            taskStatus = TaskStatus.STATUS_PAUSED
        }
        manager.createOrUpdate(task)
        val read = manager.findTaskInfoById("42")!!
        // Compares every field that toString prints in one assertion; the part list is then
        // compared on its own.
        assertEquals(task.toString(), read.toString())
        assertEquals(task.splitFiles, read.splitFiles)
        // A paused task still counts as in progress for findAllTasking.
        assertEquals(listOf("42"), manager.findAllTasking().map { it.taskId })

        // a second write of the same id updates the row
        task.taskStatus = TaskStatus.STATUS_COMPLETED
        manager.createOrUpdate(task)
        assertTrue(manager.findAllTasking().isEmpty())
        assertEquals(TaskStatus.STATUS_COMPLETED, manager.findAllFinished().single().taskStatus)
        val dao = AppDataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).appDataBase.taskInfoDao()
        // Asking the DAO for both statuses returns the id once, so the second write replaced the
        // row instead of adding one.
        assertEquals(listOf("42"), dao.getAllTaskWithStatus(arrayOf(TaskStatus.STATUS_PAUSED, TaskStatus.STATUS_COMPLETED)).map { it.taskId })

        manager.delete(task)
        assertNull(manager.findTaskInfoById("42"))
    }
}
