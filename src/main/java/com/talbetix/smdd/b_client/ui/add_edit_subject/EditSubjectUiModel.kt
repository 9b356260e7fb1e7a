/*
 * Holds one state of the subject edit screen; every field defaults to null, so a state carries
 * only the errors, upload info or success flag it sets.
 */
package com.talbetix.smdd.b_client.ui.add_edit_subject

import com.talbetix.smdd.b_client.data.model.UploadInfoModel

data class EditSubjectUiModel(val picPathError:String? = null,
                             val subjectNameError:String? = null,
                             val subjectIntroductionError:String? = null,
                             val mClassifyIdError:String? = null,
                             val mAuthorListError:String? = null,
                             val priceError:String? = null,
                             val uploadInfoModel: UploadInfoModel? = null,
                             val editSuccess:Boolean? = null)
