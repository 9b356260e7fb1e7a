/*
 * Pages through the user's videos for a subject, hides videos already bound to that subject, and
 * binds a chosen set. Repository calls run on the IO dispatcher inside viewModelScope. Their
 * results are handled on Main through checkResult, which routes success, error and login-needed
 * outcomes. Paging state lives in pageNo: refresh resets it and loadList advances it. Lists and
 * the add outcome share one SelectVideoUiModel stream, while loading, errors and login go through
 * emitBaseUiState.
 */
package com.talbetix.smdd.b_client.ui.select_video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.BindedVideoIdListModel
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.data.repository.SelectVideoRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectVideoViewModel(
    private val selectVideoRepository: SelectVideoRepository
) : BaseViewModel() {
    /**
     * Next page to request; starts at 1.
     */
    private var pageNo = 1

    private var bindedVideoList: BindedVideoIdListModel? = null

    private val _selectVideoUiState = MutableLiveData<SelectVideoUiModel>()

    val selectVideoUiState: LiveData<SelectVideoUiModel>
        get() = _selectVideoUiState

    fun refresh(subjectId: String) {
        pageNo = 1
        loadList(subjectId)
    }

    fun loadList(subjectId: String) {
        // Post-increment sends the current page, then advances it: after refresh() requests page
        // 1, the next loadList requests page 2.
        videoList(subjectId, pageNo++)
    }

    /**
     * The pageNo parameter shadows the field, so the request uses the value captured when the call
     * was made.
     */
    private fun videoList(subjectId: String, pageNo: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            // The bound IDs are fetched once per ViewModel; refresh() does not clear them, and a
            // failed fetch leaves them null so a later load retries. Handled on Main, as the
            // error callbacks set LiveData.
            if (bindedVideoList == null) {
                selectVideoRepository.bindedVideoList(subjectId).let {
                    withContext(Dispatchers.Main) { checkResult(it,
                        { bindedVideoList = it },
                        { emitBaseUiState(showError = it) },
                        { emitBaseUiState(needLogin = true) }
                    ) }
                }
            }
            selectVideoRepository.userVideoList(pageNo).let {
                // 子线程请求数据，返回后切换到主线程更新数据
                withContext(Dispatchers.Main) {
                    checkResult(it,
                        {
                            // Keeps only videos whose id is absent from the bound IDs; if the
                            // bound list is still null, every video passes.
                            val filterList = it?.videoList?.filter { bindedVideoList?.videoIds?.none { id -> id == it.id } ?: true }
                            // End is judged on the unfiltered server list, so a page whose videos
                            // are all filtered out does not stop paging; a null list counts as not
                            // ended.
                            val loadEnd = it?.videoList?.isEmpty() ?: false
                            emitSelectVideoUiState(videoList = filterList, loadEnd = loadEnd)
                        },
                        {
                            emitBaseUiState(showError = it)
                        },
                        {
                            emitBaseUiState(needLogin = true)
                        }
                    )
                }
            }
        }
    }

    fun addVideo(catalogId: String?, subjectId: String, videosData: List<VideoInfoModel>) {
        emitBaseUiState(showLoading = true)
        viewModelScope.launch(Dispatchers.IO) {
            // A null catalogId is sent as an empty string.
            selectVideoRepository.bindVideos(catalogId ?: "", subjectId, videosData).let {
                // 子线程请求数据，返回后切换到主线程更新数据
                withContext(Dispatchers.Main) {
                    // Loading is cleared before the result is inspected, so it is hidden on both
                    // success and failure.
                    emitBaseUiState(showLoading = false)
                    checkResult(it, {
                        emitSelectVideoUiState(addListSuccess = true)
                    })
                }
            }
        }
    }

    private fun emitSelectVideoUiState(
        videoList: List<VideoInfoModel>? = null,
        loadEnd: Boolean? = null,
        addListSuccess: Boolean? = null
    ) {
        // Each emission replaces the whole model, and fields left unset are null, so observers
        // read null as "not part of this event".
        val uiModel = SelectVideoUiModel(videoList, loadEnd, addListSuccess)
        _selectVideoUiState.value = uiModel
    }
}
