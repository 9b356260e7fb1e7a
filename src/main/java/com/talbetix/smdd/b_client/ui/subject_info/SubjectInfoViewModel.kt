/*
 * Loads a subject's details and its video catalog from SubjectInfoRepository and exposes them as
 * LiveData for the UI. Each load first calls emitBaseUiState(true) and queries the repository on
 * the IO dispatcher. It then switches to Main, calls emitBaseUiState(false) and hands the result
 * to checkResult, whose block publishes the data.
 */
package com.talbetix.smdd.b_client.ui.subject_info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.data.model.CatalogListModel
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.data.repository.SubjectInfoRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubjectInfoViewModel(private val subjectInfoRepository: SubjectInfoRepository) : BaseViewModel() {

    lateinit var subjectInfoModel: SubjectInfoModel
    val currentSection = MutableLiveData<SectionInfoModel>()
    val nextSection = MutableLiveData<SectionInfoModel>()
    val onShare = MutableLiveData<Boolean>()
    /**
     * Backing field, exposed read-only through catalogListModel so only this view model can write
     * it.
     */
    private val _catalogListModel: MutableLiveData<CatalogListModel> = MutableLiveData()
    val catalogListModel: LiveData<CatalogListModel>
        get() = _catalogListModel

    private val _subjectInfoUiState = MutableLiveData<SubjectInfoUiModel>()
    val subjectInfoUiState: LiveData<SubjectInfoUiModel>
        get() = _subjectInfoUiState

    /**
     * Each call launches a separate coroutine and earlier ones are not cancelled, so with
     * overlapping calls the last result to reach Main is the one shown.
     */
    fun subjectInfo(subjectId: String) {
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = subjectInfoRepository.subjectInfo(subjectId)
            // Running on Main keeps emitBaseUiState and emitUiState on the main thread, which
            // LiveData.setValue in emitUiState requires.
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(result, {
                    emitUiState(it)
                })
            }
        }
    }

    fun subjectVideos(subjectId: String) {
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = subjectInfoRepository.subjectVideos(subjectId)
            withContext(Dispatchers.Main) {
                emitBaseUiState(false)
                checkResult(result, {
                    _catalogListModel.postValue(it)
                })
            }
        }
    }

    /**
     * Publishes synchronously through setValue, so callers must be on the main thread; calling
     * with no argument publishes a state holding null.
     */
    fun emitUiState(subjectInfoModel: SubjectInfoModel? = null) {
        _subjectInfoUiState.value = SubjectInfoUiModel(subjectInfoModel)
    }

}
