/*
 * Queues a file download with the system DownloadManager and returns the id that enqueue assigns,
 * which a caller can use to query or cancel that download.
 */
package com.talbetix.smdd.b_client.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build

import com.talbetix.smdd.b_client.AppContext

import java.io.File

object DownloadKtx {

    fun download(url: String, saveFile: File, title: String, describeStr: String): Long {
        val downloadManager = AppContext.getSystemService(
            Context.DOWNLOAD_SERVICE
        ) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)

        // Only Wi-Fi is allowed, so on mobile data the download waits.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        // An existing file at the target path is deleted before the destination is set.
        if (saveFile.exists()) {
            saveFile.delete()
        }
        request.setDestinationUri(Uri.fromFile(saveFile))
        request.allowScanningByMediaScanner()

        request.setTitle(title)
        request.setDescription(describeStr)
        // These setters exist from API 24; setting both to false lets the download run while the
        // device is in use and unplugged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false)
            request.setRequiresCharging(false)
        }
        return downloadManager.enqueue(request)
    }
}
