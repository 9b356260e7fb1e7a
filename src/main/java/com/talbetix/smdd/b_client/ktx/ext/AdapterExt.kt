package com.talbetix.smdd.b_client.ktx.ext

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Removes the row whose item equals [item]. A list reloaded since without it (after a pull, or a
 * turned screen handed the last answer again) has no such row, and is left as it is.
 */
fun <T> BaseQuickAdapter<T, *>.removeListed(item: T?) {
    data.indexOf(item).takeIf { it >= 0 }?.let { remove(it) }
}
