@file:JvmName("CodeManagerFragmentKt")

package com.talbetix.smdd.b_client.ui.code_manager

const val CODE_MANAGER_TYPE = "CODE_MANAGER_TYPE"
/**
 * List type values, passed under CODE_MANAGER_TYPE and forwarded to loadMore and refresh.
 */
const val CODE_LIST_ALL = 0
const val CODE_LIST_UNUSE = 1
const val CODE_LIST_USED = 2
const val CODE_LIST_INVALID = 3
