/*
 * Holds a list response where Code and Message give the result, Total gives a count, and
 * SubjectList holds SubjectInfoModel entries.
 */
package com.talbetix.smdd.b_client.data.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SubjectListModel (
        @SerializedName("Code") var code: Int,
        @SerializedName("Message") var message: String,
        @SerializedName("Total") var total: Int,
        @SerializedName("SubjectList") var subjectList: ArrayList<SubjectInfoModel>
)
