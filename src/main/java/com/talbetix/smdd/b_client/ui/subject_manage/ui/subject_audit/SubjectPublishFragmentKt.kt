@file:JvmName("SubjectPublishFragmentKt")

package com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_audit

/**
 * Used as tabFragmentsCreators keys. They match the tabs title order in initView.
 */
const val PAGE_SUBJECT_PUBLISHED_INDEX = 0
const val PAGE_SUBJECT_OFF_SHELVES_INDEX = 1
