/*
 * Loads the subject classification from the repository and publishes it to observers through
 * subjectClassify. The loading indicator is shown before the fetch and hidden once the result
 * arrives. The result is then passed to checkResult with three handlers: one stores the data, one
 * shows an error message, and one asks for login.
 */
package com.talbetix.smdd.b_client.ui.classify

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.data.model.SubjectClassifyModel
import com.talbetix.smdd.b_client.data.repository.SubjectClassifyRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubjectClassifyViewModel(private val subjectClassifyRepository: SubjectClassifyRepository) :
    BaseViewModel() {

    private val _subjectClassify = MutableLiveData<SubjectClassifyModel>()
    val subjectClassify: LiveData<SubjectClassifyModel>
        get() = _subjectClassify

    fun subjectClassify() {
        emitBaseUiState(showLoading = true)
        // The repository call runs on the IO dispatcher so the network or disk work stays off the
        // main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = subjectClassifyRepository.subjectClassify()
            // LiveData.value may only be set on the main thread, so result handling switches back
            // to Main.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)
                checkResult(result, { data ->
                    _subjectClassify.value = data
                }, { errorMessage ->
                    emitBaseUiState(showError = errorMessage)
                }, {
                    emitBaseUiState(needLogin = true)
                })
            }
        }
    }

}
