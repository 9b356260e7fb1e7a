/*
 * Loads a document list, loads one document, or deletes a document through the repository, and
 * publishes each outcome as LiveData for the screen. Every call runs the repository on the IO
 * dispatcher, then switches to Main and hands the result to checkResult, whose success callback
 * builds a fresh DocsUiModel via emitUiState.
 */
package com.talbetix.smdd.b_client.ui.docs_manage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.data.repository.DocsRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocsViewModel(private val docsRepository: DocsRepository):BaseViewModel(){

    /**
     * Backing mutable holder; observers only see the read-only docsUiState view of it.
     */
    private val _docsUiState = MutableLiveData<DocsUiModel>()
    val docsUiState : LiveData<DocsUiModel>
        get() = _docsUiState


    fun doc(id: String){

        viewModelScope.launch(Dispatchers.IO){
            val result = docsRepository.doc(id)

            // LiveData.value may only be set on the main thread, so the success callback must run
            // here.
            withContext(Dispatchers.Main){
                checkResult(
                    result = result,
                    success = { docInfoModel ->  emitUiState(docInfoModel = docInfoModel) }
                )
            }
        }
    }


    fun deleteDoc(id: String){

        viewModelScope.launch(Dispatchers.IO){

            val result = docsRepository.deleteDoc(id)

            withContext(Dispatchers.Main){
                checkResult(
                    result = result,
                    success = { emitUiState(deleteDocSuccess = true )    }
                )
            }
        }
    }


    fun docs(){
        viewModelScope.launch(Dispatchers.IO){

            val result = docsRepository.docs()

            withContext(Dispatchers.Main){
                checkResult(
                    result = result,
                    success = { docsInfoModel ->  emitUiState(docsInfoModel = docsInfoModel) })
            }
        }
    }


    fun emitUiState(
        docsInfoModel: List<DocInfoModel>? = null,
        docInfoModel: DocInfoModel? = null,
        deleteDocSuccess: Boolean? = null

    ){
        // Each emission fills just one field and leaves the others null, so a delete success
        // replaces any loaded list in the state.
        val uiModel = DocsUiModel(
            docsInfoModel = docsInfoModel,
            docInfoModel = docInfoModel,
            deleteDocSuccess = deleteDocSuccess
        )

        _docsUiState.value = uiModel
    }
}
