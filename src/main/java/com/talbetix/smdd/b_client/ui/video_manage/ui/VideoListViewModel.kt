/*
 * Loads pages of videos filtered by status and deletes videos, then publishes the results to the
 * screen through LiveData. loadVideos sends the current page number and then increments it, so
 * refresh must reset it to restart at page one. Repository calls run on the IO dispatcher, and
 * results are handed back on the main thread.
 */
package com.talbetix.smdd.b_client.ui.video_manage.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.data.model.VideoListModel
import com.talbetix.smdd.b_client.data.repository.VideoListRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoListViewModel(private val mVideoListRepository: VideoListRepository) : BaseViewModel() {

    private var pageNo = 1
    /**
     * Indexed by the type argument, so a type outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private val status = arrayOf("success",
                                 "checking",
                                 "transcoding",
                                 "uploading",
                                 "fail")

    private val _videoListUiState = MutableLiveData<VideoListUiModel>()
    val videoListUiState: LiveData<VideoListUiModel>
        get() = _videoListUiState

    fun refresh(type: Int) {
        pageNo = 1
        loadVideos(type)
    }

    fun loadVideos(type: Int) {
        // Post-increment: the first call after refresh requests page 1 and leaves pageNo at 2.
        videoList(pageNo++, status[type])
    }

    private fun videoList(pageNo: Int, status: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mVideoListRepository.videoList(pageNo, status)

            // Switches to Main because LiveData.value may only be set on the main thread.
            withContext(Dispatchers.Main) {
                checkResult(result,
                            { resultData -> emitUiState(resultData) },
                            { errorMsg -> emitBaseUiState(showError = errorMsg) },
                            { emitBaseUiState(needLogin = true) })
            }
        }
    }

    fun deleteVideo(videoInfoModel: VideoInfoModel) {
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = mVideoListRepository.deleteVideo(videoInfoModel.id)

            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(result,
                            { emitUiState(deleteSuccess = videoInfoModel) })
            }
        }
    }

    /**
     * Each call builds a fresh model, so any field not passed is null; a delete update carries no
     * list.
     */
    fun emitUiState(videoListModel: VideoListModel? = null,
                    deleteSuccess: VideoInfoModel? = null) {
        _videoListUiState.value = VideoListUiModel(videoListModel = videoListModel,
                                               deleteSuccess = deleteSuccess)
    }
}
