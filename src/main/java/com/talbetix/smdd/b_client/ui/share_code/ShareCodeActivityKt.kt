package com.talbetix.smdd.b_client.ui.share_code

/**
 * Extra keys shared by intentFor and initView; both sides must use these same constants.
 */
const val SHARE_CODE_SUBJECT_NAME = "subject_name"
const val SHARE_CODE_SUBJECT_ID = "subject_id"
