/*
 * Backs an upload list screen. It pages through the server's "uploading" videos, drives a local
 * upload task manager to list, resume, pause and remove tasks, and cancels an upload on the server
 * before clearing its local files and task. Network and task-manager work runs on IO coroutines.
 * Results switch to the main thread and are published through one LiveData of
 * UploadVideoListUiModel.
 */
package com.talbetix.smdd.b_client.ui.upload_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.data.repository.VideoListRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.taskConfig
import com.talbetix.smdd.upload_lib.ext.deleteDIR
import com.talbetix.smdd.upload_lib.service.TaskService
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadVideoListViewModel(private val videoListRepository: VideoListRepository) :
    BaseViewModel() {

    /**
     * The next page to request. It is reset to 1 before each full reload and advanced by checkList
     * after every request.
     */
    private var pageNo = 1

    private val videoList = arrayListOf<VideoInfoModel>()

    private fun videoList() {
        pageNo = 1
        videoList.clear()
        viewModelScope.launch(Dispatchers.IO) {
            // keep paging until a page comes back empty or fails
            do {
                val pageCheck = checkList()
            } while (pageCheck)
        }
    }

    private suspend fun checkList(): Boolean {
        // pageNo++ sends the current page and then advances it, so successive calls request pages
        // 1, 2, 3 and so on.
        return when (val result = videoListRepository.videoList(pageNo++, "uploading")) {
            is Result.Success -> {
                result.data?.videoList?.let { videoList.addAll(it) }
                // A non-empty page returns true so paging continues. An empty list stops the loop,
                // as does any non-Success result.
                result.data?.videoList?.size != 0
            }
            else -> false
        }
    }

    fun cancelUpload(task: TaskInfoModel) {
        // The loading state is shown before the network call and cleared on the main thread once
        // the result arrives.
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = videoListRepository.cancelVideo(task.taskId)
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(result, {
                    // deleteFile and remove each launch their own IO coroutine. They run
                    // concurrently and may finish after the cancelled task is already reported.
                    deleteFile(task)
                    remove(task)
                   emitUiState(cancelTask = task)
                })
            }
        }
    }

    /**
     * 所有正在执行的任务
     */
    fun allTasks() {
        viewModelScope.launch(Dispatchers.IO) {
            val taskManager = TaskService.getTaskManager(AppContext, taskConfig)
            // Every task is resumed before the list is read, so loading the list also restarts
            // uploads.
            taskManager.resumeAll()
            val taskList = taskManager.getAllTasking().toMutableList()
            withContext(Dispatchers.Main) {
                emitUiState(tasks = taskList)
            }
        }
    }

    /**
     * 恢复任务
     */
    fun resume(task: TaskInfoModel) {
        viewModelScope.launch(Dispatchers.IO) {
            TaskService.getTaskManager(AppContext, taskConfig).resume(task)
        }
    }

    /**
     * 暂停任务
     */
    fun pause(task: TaskInfoModel) {
        viewModelScope.launch(Dispatchers.IO) {
            TaskService.getTaskManager(AppContext, taskConfig).pause(task)
        }
    }

    /**
     * 删除任务
     */
    private fun remove(task: TaskInfoModel) {
        viewModelScope.launch(Dispatchers.IO) {
            TaskService.getTaskManager(AppContext, taskConfig).remove(task)
        }
    }

    private fun deleteFile(task: TaskInfoModel) {
        // The split files all lie in one folder: deleting it removes every part; none, nothing.
        viewModelScope.launch(Dispatchers.IO) { task.splitFiles?.firstOrNull()?.parentFile?.deleteDIR() }
    }

    fun emitUiState(
        tasks: MutableList<TaskInfoModel>? = null,
        cancelTask: TaskInfoModel? = null
    ) {
        // Each emission builds a fresh model holding only the given argument, leaving the other
        // field null.
        val model = UploadVideoListUiModel(tasks, cancelTask)
        // Setting value must happen on the main thread, which is why callers wrap this in
        // withContext(Dispatchers.Main).
        _uploadVideoListUiState.value = model
    }

    private val _uploadVideoListUiState = MutableLiveData<UploadVideoListUiModel>()
    val uploadVideoListViewState: LiveData<UploadVideoListUiModel>
        get() = _uploadVideoListUiState

}
