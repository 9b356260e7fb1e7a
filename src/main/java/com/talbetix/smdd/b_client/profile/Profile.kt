package com.talbetix.smdd.b_client.profile

import com.talbetix.smdd.b_client.AppContext
import java.io.File

/**
 * Where files the app downloads are kept: the external cache (for DownloadManager and the installer), else
 * the internal cache.
 */
private val downloadDir: File
    get() = AppContext.externalCacheDir ?: AppContext.cacheDir

//下载的承诺书
fun getCommitmentFile(): File = File(downloadDir, "commitment.docx")

//下载的升级安装包
fun getUpgradeApkFile(): File = File(downloadDir, "upgrade.apk")

val upgradeApkFile: File
    @JvmName("upgradeApkFile") get() = getUpgradeApkFile()
