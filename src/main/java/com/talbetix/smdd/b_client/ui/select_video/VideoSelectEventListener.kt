/*
 * Callback interface that reports the list position the user selected.
 */
package com.talbetix.smdd.b_client.ui.select_video

interface VideoSelectEventListener {
    fun onSelected(position: Int)
}
