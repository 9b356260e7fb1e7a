/*
 * Holds one update for the author screen: a loaded page of authors, a delete result, or both.
 */
package com.talbetix.smdd.b_client.ui.select_author

import com.talbetix.smdd.b_client.data.model.AuthorListModel

data class AuthorListUiModel(
    val authorListModel: AuthorListModel? = null,
    val deleteSuccess:Boolean? = null
)
