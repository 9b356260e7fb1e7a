/*
 * Drives a paged subject-list screen. loadSubjects maps a tab index to either the subject-list or
 * the audit-list request and fetches the next page from SubjectListRepository. Each result goes
 * through checkResult on the Main dispatcher: the first callback wraps the payload in a
 * SubjectListUiModel posted on subjectListModel, and the other two callbacks go to
 * emitBaseUiState. publish and cancel use the same routing for single-subject actions, wrapping
 * the repository call with emitBaseUiState(true) and emitBaseUiState(false). One pageNo counter is
 * shared by every tab, so refresh is what restarts paging at page 1.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talbetix.smdd.b_client.data.model.AuditSubjectInfoModel
import com.talbetix.smdd.b_client.data.model.AuditSubjectListModel
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.data.model.SubjectListModel
import com.talbetix.smdd.b_client.data.repository.SubjectListRepository
import com.talbetix.smdd.b_client.ui._base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubjectListViewModel(private val subjectListRepository: SubjectListRepository) :
    BaseViewModel() {

    /**
     * 当前页码
     */
    private var pageNo: Int = 1

    /**
     * 查询课程列表
     */
    fun loadSubjects(type: Int) {
        // Tabs 0 and 1 become list types 1 and 2. pageNo++ passes the current page and then
        // advances it, so right after refresh the first call asks for page 1 and the next call
        // asks for page 2.
        if (type < 2) {
            subjectList(type + 1, pageNo++)
        } else {
            // 标签 2、3 及其余分别对应审核状态 1、0、2
            auditList(
                when (type) {
                    2 -> 1
                    3 -> 0
                    else -> 2
                }, pageNo++
            )
        }
    }

    /**
     * Resetting pageNo before loading makes this call request page 1 whatever tab was paged
     * before. Later loadSubjects calls continue from page 2.
     */
    fun refresh(type: Int) {
        pageNo = 1
        loadSubjects(type)
    }

    private fun subjectList(type: Int, page: Int) {
        // The fetch runs on IO. The switch to Main is needed because emitUiState assigns
        // LiveData.value, which must be set on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = subjectListRepository.subjectList(type, page)
            withContext(Dispatchers.Main) {
                checkResult(
                    result,
                    {
                        emitUiState(model = it)
                    },
                    {
                        emitBaseUiState(false, it)
                    },
                    {
                        emitBaseUiState(false, null, false, false, false, true)
                    }
                )
            }
        }

    }

    private fun auditList(type: Int, page: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = subjectListRepository.auditList(type, page)
            withContext(Dispatchers.Main) {
                checkResult(
                    result,
                    {
                        emitUiState(auditSubjectList = it)
                    },
                    {
                        emitBaseUiState(false, it)
                    },
                    {
                        emitBaseUiState(false, null, false, false, false, true)
                    }
                )
            }
        }

    }

    /**
     * A subjectStatus of 0 is reported as offTheShelvesSuccess, and any other value is reported as
     * publishSuccess.
     */
    fun publish(subjectId: String, subjectStatus: Int) {
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            // The repository call and every emit here run on the Main dispatcher, so
            // emitBaseUiState(false) follows the call's return before checkResult routes the
            // result.
            withContext(Dispatchers.Main) {
                val result = subjectListRepository.publishSubject(subjectId, subjectStatus)
                emitBaseUiState(false)
                checkResult(
                    result,
                    {
                        if (subjectStatus == 0) {
                            emitUiState(offTheShelvesSuccess = true)
                        } else {
                            emitUiState(publishSuccess = true)
                        }
                    },
                    {
                        emitBaseUiState(false, it)
                    },
                    {
                        emitBaseUiState(false, null, false, false, false, true)
                    }
                )
            }
        }
    }

    /**
     * Follows the same sequence as publish: base state true, the repository call, base state
     * false, then cancelSuccess from the first callback.
     */
    fun cancel(subjectId: String) {
        emitBaseUiState(true)
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                val result = subjectListRepository.cancelAudit(subjectId)
                emitBaseUiState(false)
                checkResult(
                    result,
                    {
                        emitUiState(cancelSuccess = true)
                    },
                    {
                        emitBaseUiState(false, it)
                    },
                    {
                        emitBaseUiState(false, null, false, false, false, true)
                    }
                )
            }
        }
    }

    private val _subjectListUiModel = MutableLiveData<SubjectListUiModel>()
    val subjectListModel: LiveData<SubjectListUiModel>
        get() = _subjectListUiModel

    /**
     * Each call builds a new SubjectListUiModel in which only the arguments passed are non-null,
     * and it replaces the previous value. For example, a publish success emits a model whose model
     * and auditSubjectList fields are null, so observers must not read the list from that
     * emission.
     */
    private fun emitUiState(
        model: SubjectListModel? = null,
        auditSubjectList: AuditSubjectListModel? = null,
        publishSuccess: Boolean? = null,
        offTheShelvesSuccess: Boolean? = null,
        cancelSuccess: Boolean? = null

    ) {
        val mUiModel = SubjectListUiModel(
            model, auditSubjectList, publishSuccess,
            offTheShelvesSuccess, cancelSuccess
        )
        _subjectListUiModel.value = mUiModel
    }

    /**
     * The converted model always carries auditStatus 2, whatever the audit record holds.
     */
    fun audit2Subject(auditData: AuditSubjectInfoModel): SubjectInfoModel {
        // The id is taken from the audit record's subjectId, and the other fields are copied by
        // name.
        return SubjectInfoModel(
            id = auditData.subjectId,
            category = auditData.category,
            categoryName = auditData.categoryName,
            cover = auditData.cover,
            price = auditData.price,
            teacher = auditData.teacher,
            time = auditData.time,
            title = auditData.title,
            catalogType = auditData.catalogType,
            introduction = auditData.introduction,
            purchaseWay = auditData.purchaseWay,
            auditStatus = 2
        )
    }
}
