@file:JvmName("VideoManageActivityKt")

package com.talbetix.smdd.b_client.ui.video_manage

const val REFRESH_PUBLISHED = "refresh_published"
const val REFRESH_AUDIT_VIDEO = "refresh_audit_video"
const val REFRESH_TRANSFORM_CODE = "refresh_transform_code"
const val REFRESH_UPLOADING = "refresh_uploading"
const val REFRESH_PUBLISH_FAILED = "refresh_publish_failed"
/**
 * The jumpPage flags, listed in tab order: each selects tab 0 to 4.
 */
const val JUMP_PUBLISHED = "jump_published"
const val JUMP_AUDIT_VIDEO = "jump_audit_video"
const val JUMP_TRANSFORM_CODE = "jump_transform_code"
const val JUMP_UPLOADING = "jump_uploading"
const val JUMP_PUBLISH_FAILED = "jump_publish_failed"
