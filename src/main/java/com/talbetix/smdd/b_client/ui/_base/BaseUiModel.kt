package com.talbetix.smdd.b_client.ui._base

/**
 * The state every screen shows the same way: loading, an error text, refresh/load-more/end of list, and a
 * request to sign in again.
 */
data class BaseUiModel(
    val showLoading: Boolean,
    val showError: String?,
    val isRefresh: Boolean,
    val loadMore: Boolean,
    val showEnd: Boolean,
    val needLogin: Boolean?
)
