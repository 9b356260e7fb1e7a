/*
 * Fetches playback info for a video on an IO coroutine and publishes it through
 * videoMediaInfoState. The quality names are fetched only when qualityList is empty, and are
 * cached for later calls. The loading flag is raised before launch and cleared on the main thread
 * once the path request returns.
 */
package com.talbetix.smdd.b_client.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.VideoMediaInfoModel
import com.talbetix.smdd.b_client.data.repository.PlayerVideoRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayVideoViewModel(
    private val playerVideoRepository: PlayerVideoRepository
) : BaseViewModel() {

    private val _videoMediaInfoState = MutableLiveData<VideoMediaInfoModel?>()
    val videoMediaInfoState: LiveData<VideoMediaInfoModel?> = _videoMediaInfoState

    /**
     * Stays null or empty after a failed or empty lookup, so the lookup is retried on the next
     * call.
     */
    var qualityList: List<String>? = null

    fun player(
        mVideoId: String,
        quality: String = "smooth",
        subjectId: String? = null
    ) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            if (qualityList.isNullOrEmpty()) {
                val qualityResult = playerVideoRepository.videoQuality(mVideoId)
                // checkResult may emit the base ui state, which must be set on the main thread.
                withContext(Dispatchers.Main) {
                    checkResult(
                        result = qualityResult,
                        success = {
                            qualityList = it
                        }
                    )
                }
            }
            // The path request runs whether or not the quality lookup succeeded.
            val result = playerVideoRepository.videoPath(mVideoId, quality, subjectId)
            withContext(Dispatchers.Main) {
                // Cleared before checkResult, so loading ends on both success and failure.
                emitBaseUiState(showLoading = false)
                checkResult(
                    result = result,
                    success = {
                        _videoMediaInfoState.value = it
                    }
                )
            }
        }

    }

}
