/*
 * Checks a chosen video file and name, asks the repository for upload details using the file's MD5
 * and size, and then turns those details into a task in the upload library's task manager. Results
 * reach the screen through addVideoUiState, while loading, error and login prompts go through
 * emitBaseUiState. Each emission replaces the whole AddVideoUiModel, so any field not passed
 * arrives as null. The add button is disabled when a request starts and enabled again only by a
 * failed request or by newTask.
 */
package com.talbetix.smdd.b_client.ui.add_video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.repository.AddEditVideoRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import com.talbetix.smdd.b_client.utils.taskConfig
import com.talbetix.smdd.upload_lib.service.TaskService
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddVideoViewModel(
    private val addEditVideoRepository: AddEditVideoRepository,
) : BaseViewModel() {
    /**
     * Mutable backing state; observers get only the read-only addVideoUiState.
     */
    private val _addVideoUiState = MutableLiveData<AddVideoUiModel>()
    val addVideoUiState: LiveData<AddVideoUiModel> get() = _addVideoUiState


    fun addVideo(video: File?, name: String?) {
        if (video == null || !video.isFile) {
            emitBaseUiState(showError = AppContext.getString(R.string.select_video_error))
            return
        }

        // The test is true for both a null and an empty name, so both are rejected; a name made
        // only of spaces still passes.
        if ((name ?.isEmpty() != false)) {
            emitBaseUiState(showError = AppContext.getString(R.string.video_name_empty))
            return
        }

        emitBaseUiState(showLoading = true)
        // The add button stays disabled until newTask or a failed request re-enables it.
        emitUiState(addBtnEnable = false)

        // Hashing reads the whole file, so the work runs on the IO dispatcher rather than the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            val videoMd5 = md5(video)
            val videoSize = video.length()
            val result = addEditVideoRepository.addVideo(videoMd5, videoSize, name)

            // LiveData.value may only be set on the main thread, so results are posted after
            // switching back.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)

                // On success the button stays disabled until newTask finishes; only the other two
                // handlers enable it again.
                checkResult(
                    result,
                    { uploadInfoModel: UploadInfoModel ->
                        emitUiState(uploadInfoModel)
                    },
                    { errorMsg: String? ->
                        emitBaseUiState(showError = errorMsg)
                        emitUiState(addBtnEnable = true)
                    },
                    {
                        emitBaseUiState(needLogin = true)
                        emitUiState(addBtnEnable = true)
                    },
                )
            }
        }
    }

    fun newTask(uploadInfo: UploadInfoModel, video: File, videoName: String) {

        viewModelScope.launch(Dispatchers.IO) {
            val manager = TaskService.getTaskManager(
                context = AppContext,
                taskConfig = taskConfig,
            )

            val taskModel = TaskInfoModel().apply {
                // When the server sends no videoId, the current time in milliseconds becomes the
                // task id.
                this.taskId = uploadInfo.videoId ?: System.currentTimeMillis().toString()
                this.createTime = System.currentTimeMillis()
                this.uri = uploadInfo.url
                this.path = video
                this.size = video.length()
                this.name = videoName
                this.md5 = uploadInfo.contentMD5
                this.authorization = uploadInfo.authorization
                this.expires = uploadInfo.bmiExpires
                this.taskStatus = TaskStatus.STATUS_NONE
            }

            manager.newTask(taskModel)

            withContext(Dispatchers.Main) {
                // After this emission the upload details are gone from the state, because
                // uploadInfoModel is null.
                emitUiState(
                    uploadInfoModel = null,
                    newTask = true,
                    addBtnEnable = true,
                )
            }
        }
    }

    /**
     * A fresh model is built on every call; emitUiState(addBtnEnable = true), for example, gives
     * uploadInfoModel = null and newTask = null.
     */
    fun emitUiState(
        uploadInfoModel: UploadInfoModel? = null,
        newTask: Boolean? = null,
        addBtnEnable: Boolean? = null,
    ) {
        val uiModel = AddVideoUiModel(
            uploadInfoModel = uploadInfoModel,
            newTask = newTask,
            addBtnEnable = addBtnEnable
        )
        _addVideoUiState.value = uiModel
    }
}
