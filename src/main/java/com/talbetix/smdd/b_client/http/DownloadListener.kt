/*
 * Callback that reports download progress as a percentage and then completion.
 */
package com.talbetix.smdd.b_client.http

interface DownloadListener {
    /**
     * 进度
     */
    fun progress(percent: Int)

    /**
     * 完成
     */
    fun complete()
}
