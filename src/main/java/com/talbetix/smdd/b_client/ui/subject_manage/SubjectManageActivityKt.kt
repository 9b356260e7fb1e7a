@file:JvmName("SubjectManageActivityKt")

package com.talbetix.smdd.b_client.ui.subject_manage

/**
 * Tab positions, in the same order as the titles given to the pager.
 */
const val PAGE_SUBJECT_PUBLISH_INDEX = 0

const val PAGE_SUBJECT_AUDIT_INDEX = 1


/**
 * Values carried in the "action" string array extra. Only the JUMP_ values are read by jumpPage.
 */
const val REFRESH_UN_AUDIT = "refresh_un_audit"

const val REFRESH_IN_AUDIT = "refresh_in_audit"

const val REFRESH_AUDITED = "refresh_audited"

const val REFRESH_SHELVES = "refresh_shelves"

const val REFRESH_OFF_SHELVES = "refresh_off_shelves"

const val JUMP_UN_AUDIT = "jump_un_audit"

const val JUMP_IN_AUDIT = "jump_in_audit"

const val JUMP_AUDITED = "jump_audited"

const val JUMP_SHELVES = "jump_shelves"

const val JUMP_OFF_SHELVES = "jump_off_shelves"
