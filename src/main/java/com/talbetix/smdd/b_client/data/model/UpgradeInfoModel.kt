/*
 * Carries upgrade-check data: latest server and client versions with descriptions, a
 * required-update flag, and the APK download address and size.
 */
package com.talbetix.smdd.b_client.data.model

/**
 * Every field is a mutable var, so equals and hashCode reflect values changed after construction.
 */
data class UpgradeInfoModel(
    var serverLatestVersion: String, //  服务端当前最新客户端版本号
    var clientLatestVersion: String, //  客户端当前最新版本号
    var requireUpdate: Boolean, //  当前版本是否要求更新
    var serverDescription: String, //  服务端当前最新客户端版本描述
    var clientDescription: String, //  客户端版本号描述
    var apkDownalodUrl: String, //  apk文件下载地址
    var apkSize: Int //  apk文件大小
)
