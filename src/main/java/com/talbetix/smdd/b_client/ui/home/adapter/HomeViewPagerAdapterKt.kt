@file:JvmName("HomeViewPagerAdapterKt")

package com.talbetix.smdd.b_client.ui.home.adapter

/**
 * Page positions, used as keys in the adapter's creator map.
 */
const val PAGE_SUBJECT_INFO_INDEX = 0 // 受检人信息
const val PAGE_SUBJECT_DATA_INDEX = 1 // 受检人数据
