/*
 * Pairs a count with a list of author records.
 */
package com.talbetix.smdd.b_client.data.model

data class AuthorListModel(
    var count: Int = 0,
    var teachers: ArrayList<AuthorInfoModel>
)
