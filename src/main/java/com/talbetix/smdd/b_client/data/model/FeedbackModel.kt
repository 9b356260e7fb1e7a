/*
 * Pairs a feedback id and status with its uploaded image records.
 */
package com.talbetix.smdd.b_client.data.model

data class FeedbackModel(var id: String,
                         var status: String,
                         var images: List<UploadInfoModel>)
