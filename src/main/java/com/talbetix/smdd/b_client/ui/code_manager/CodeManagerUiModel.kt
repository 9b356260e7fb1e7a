/*
 * Holds one loaded page of share codes; the fragment ignores a null list.
 */
package com.talbetix.smdd.b_client.ui.code_manager

import com.talbetix.smdd.b_client.data.model.ShareCodeModel

data class CodeManagerUiModel(val codeList: List<ShareCodeModel>?)
