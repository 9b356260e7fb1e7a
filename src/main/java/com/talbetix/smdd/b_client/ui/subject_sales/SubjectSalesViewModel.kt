/*
 * Loads four sets of sales statistics for one subject over a start–end range and publishes them as
 * one UI model. salesData shows loading and fetches each list from the repository one after
 * another on the IO dispatcher. It then switches to the main thread, hides loading and passes each
 * result to checkResult with a success handler, a message handler and a login handler. Each
 * successful list goes to emitUiState, which merges it into the previous model, so the LiveData
 * can change up to four times per request.
 */
package com.talbetix.smdd.b_client.ui.subject_sales

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.StatisticsDataModel
import com.talbetix.smdd.b_client.data.repository.SubjectSalesRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The repository supplies both the fetched results and the default lists used when a fetched list
 * is empty.
 */
class SubjectSalesViewModel(private val mSubjectSalesRepository: SubjectSalesRepository) :
    BaseViewModel() {

    /**
     * Being private, this is written only from emitUiState; observers get the read-only
     * subjectSalesUiState view.
     */
    private val _subjectSalesUiState = MutableLiveData<SubjectSalesUiModel>()
    val subjectSalesUiState: LiveData<SubjectSalesUiModel> get() = _subjectSalesUiState

    /**
     * subjectId, start and end are passed unchanged to every repository call, so all four lists
     * cover the same subject and range.
     */
    fun salesData(subjectId : String, start: Long, end: Long) {

        emitBaseUiState(showLoading = true)

        // The four calls are sequential suspensions, not parallel ones, so loading stays visible
        // for the sum of the four request times.
        viewModelScope.launch(Dispatchers.IO) {
            val subjectResult = mSubjectSalesRepository.subjectData(subjectId, start, end)
            val purchaserResult = mSubjectSalesRepository.purchaserData(subjectId, start, end)
            val locationResult = mSubjectSalesRepository.locationData(subjectId, start, end)
            val subjectLineResult = mSubjectSalesRepository.subjectLineData(subjectId, start, end)

            // This switch is needed because emitUiState uses LiveData.setValue, which must be
            // called on the main thread.
            withContext(Dispatchers.Main) {
                emitBaseUiState(showLoading = false)

                // An empty result falls back to the repository's default data
                checkResult(subjectResult, { data ->
                    emitUiState(
                        subjectData = if (data?.size == 0) {
                            // Only an empty list is replaced. A null data makes data?.size null,
                            // which is not 0, so null reaches emitUiState and the previous
                            // subjectData is kept.
                            mSubjectSalesRepository.getDefaultSubjectData(subjectId, start, end)
                        } else {
                            data
                        }
                    )
                }, { message ->
                    emitBaseUiState(showError = message)
                }, {
                    emitBaseUiState(needLogin = true)
                })
                // Each result is handled on its own, so one expired session can raise needLogin
                // up to four times.
                checkResult(purchaserResult, { data ->
                    emitUiState(
                        purchaserData = if (data?.size == 0) {
                            mSubjectSalesRepository.getDefaultPurchaserData(
                                subjectId,
                                start,
                                end
                            )
                        } else {
                            data
                        }
                    )
                }, { message ->
                    emitBaseUiState(showError = message)
                }, {
                    emitBaseUiState(needLogin = true)
                })
                checkResult(locationResult, { data ->
                    emitUiState(
                        locationData = if (data?.size == 0) {
                            mSubjectSalesRepository.getDefaultLocationData(
                                subjectId,
                                start,
                                end
                            )
                        } else {
                            data
                        }
                    )
                }, { message ->
                    emitBaseUiState(showError = message)
                }, {
                    emitBaseUiState(needLogin = true)
                })
                // This result is handled last, so when it succeeds, its emission carries every
                // list that has been set so far.
                checkResult(subjectLineResult, { data ->
                    emitUiState(
                        subjectLineData = if (data?.size == 0) {
                            mSubjectSalesRepository.getDefaultSubjectLineData(
                                subjectId,
                                start,
                                end
                            )
                        } else {
                            data
                        }
                    )
                }, { message ->
                    emitBaseUiState(showError = message)
                }, {
                    emitBaseUiState(needLogin = true)
                })
            }
        }
    }

    /**
     * Every parameter defaults to null so a caller can pass just the one list it has, and the
     * others stay as they were.
     */
    fun emitUiState(
        subjectData: List<StatisticsDataModel>? = null,
        purchaserData: List<StatisticsDataModel>? = null,
        locationData: List<StatisticsDataModel>? = null,
        subjectLineData: List<StatisticsDataModel>? = null
    ) {
        // Every call keeps the lists already set and replaces the one passed, so an observer that
        // was inactive during the four emissions still gets all four lists in the last one.
        val last = _subjectSalesUiState.value
        // Example: if subject and purchaser succeed and location fails, the model holds the first
        // two lists. Location stays null, or keeps a list set by an earlier request, because null
        // never clears a field.
        _subjectSalesUiState.value = SubjectSalesUiModel(
            subjectData = subjectData ?: last?.subjectData,
            purchaserData = purchaserData ?: last?.purchaserData,
            locationData = locationData ?: last?.locationData,
            subjectLineData = subjectLineData ?: last?.subjectLineData
        )
    }
}
