package com.talbetix.smdd.b_client.data.model

import java.util.ArrayList

/**
 * Every field is non-null with no default, so Kotlin callers must supply all four.
 */
data class SubjectListModel (
        var Code: Int,
        var Message: String,
        var Total: Int,
        var SubjectList: ArrayList<SubjectInfoModel>
)
