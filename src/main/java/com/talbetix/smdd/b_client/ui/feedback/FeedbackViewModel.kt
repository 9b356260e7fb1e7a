/*
 * Validates feedback text, hashes each chosen image with md5 and submits the text with the hashes,
 * then uploads each image to a slot returned by that call. The network work runs on the IO
 * dispatcher, and each result check and LiveData write switches to Main. Loading, errors and login
 * prompts go through emitBaseUiState, and the final outcome is posted to feedbackSuccess.
 */
package com.talbetix.smdd.b_client.ui.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.FeedbackModel
import com.talbetix.smdd.b_client.data.repository.FeedbackRepository
import com.talbetix.smdd.b_client.data.repository.UploadFileRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.ui._base.BaseViewModel

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * desc   : 意见反馈 vmodel
 */
class FeedbackViewModel(
    private val feedbackRepository: FeedbackRepository,
    private val uploadFileRepository: UploadFileRepository
) : BaseViewModel() {

    /**
     * Written only at the end of submit, on the Main dispatcher.
     */
    private val _feedbackSuccess = MutableLiveData<Boolean>()
    val feedbackSuccess: LiveData<Boolean>
        get() = _feedbackSuccess

    fun submit(content: String, images: List<File>) {
        // Empty text stops before loading is shown; whitespace-only text is not empty and goes
        // through.
        if (content.isEmpty()) {
            emitBaseUiState(showError = AppContext.getString(R.string.feedback_empty))
            return
        }

        emitBaseUiState(showLoading = true)

        viewModelScope.launch(Dispatchers.IO) {
            val md5List = arrayListOf<String>()
            images.forEach {
                // Hashes are added in image order, so entry i belongs to images[i].
                md5List.add(md5(it))
            }
            // Stays null unless checkResult runs success; on error or needLogin, loading is
            // already hidden and the upload loop is skipped.
            var feedbackModel: FeedbackModel? = null
            val result = feedbackRepository.submitFeedback(content, md5List)
            withContext(Dispatchers.Main) {
                checkResult(result,
                    success = {
                        feedbackModel = it
                    }, error = {
                        emitBaseUiState(showLoading = false, showError = it)
                    }, needLogin = {
                        emitBaseUiState(showLoading = false, needLogin = true)
                    })
            }

            // Each returned upload slot takes the next selected image in order
            var uploadSuccessCount = 0
            feedbackModel?.images?.forEachIndexed { index, upLoadImageUrlModel ->
                val uploadResult = uploadFileRepository.uploadFile(
                    upLoadImageUrlModel.url,
                    upLoadImageUrlModel.contentMD5,
                    upLoadImageUrlModel.authorization,
                    upLoadImageUrlModel.bmiExpires,
                    null,
                    images[index]
                )
                withContext(Dispatchers.Main) {
                    // Only a successful upload raises the count, so any failed upload leaves it
                    // short.
                    checkResult(uploadResult,
                        success = {
                            uploadSuccessCount++
                        })
                }
            }

            // With 3 images and 2 uploads succeeding, 2 != 3 posts false. With no images and the
            // feedback accepted, 0 == 0 posts true.
            withContext(Dispatchers.Main) {
                // True only when the feedback was accepted and every selected image uploaded.
                _feedbackSuccess.value = feedbackModel != null && uploadSuccessCount == images.size
                emitBaseUiState(showLoading = false)
            }
        }
    }
}
