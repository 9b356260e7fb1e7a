/*
 * Stores the signed-in account's flags and ids in the private "account" preferences file, one key
 * per property. Every read and write goes straight to SharedPreferences with no cached copy, so
 * values stay current across screens and restarts. Writes use apply(): the new value is readable
 * at once and reaches disk in the background.
 */
package com.talbetix.smdd.b_client.account

import android.content.Context
import android.content.SharedPreferences
import com.talbetix.smdd.b_client.AppContext

/**
 * The signed-in account's state, kept in SharedPreferences so it survives a restart.
 */
object AccountManager {

    /**
     * This is a getter, not a stored field, so it asks AppContext for the file on every access.
     * The object can only be used after App.onCreate has set AppContext; before that, the lateinit
     * throws.
     */
    private val preferences: SharedPreferences
        get() = AppContext.getSharedPreferences("account", Context.MODE_PRIVATE)

    //首次打开应用
    var firstOpen: Boolean
        get() = preferences.getBoolean("firstOpen", true)
        set(value) = preferences.edit().putBoolean("firstOpen", value).apply()

    //是否已登录
    var isLogin: Boolean
        get() = preferences.getBoolean("isLogin", false)
        set(value) = preferences.edit().putBoolean("isLogin", value).apply()

    //资料审核状态 0 通过，1/3 审核中，2 未通过，4 未上传
    var info_status: Int
        get() = preferences.getInt("info_status", -1)
        set(value) = preferences.edit().putInt("info_status", value).apply()

    //是否已实名认证
    var cert_status: Boolean
        get() = preferences.getBoolean("cert_status", false)
        set(value) = preferences.edit().putBoolean("cert_status", value).apply()

    /**
     * Empty string when no user has been stored. The ?: "" also turns a null from getString into
     * "", so callers never get null.
     */
    var userId: String
        get() = preferences.getString("userId", "") ?: ""
        set(value) = preferences.edit().putString("userId", value).apply()

    /**
     * Same rules as userId: "" until a value is written.
     */
    var username: String
        get() = preferences.getString("username", "") ?: ""
        set(value) = preferences.edit().putString("username", value).apply()

    //用户忽略的升级版本
    var ignoreUpgradeVersion: String
        get() = preferences.getString("ignoreUpgradeVersion", "") ?: ""
        set(value) = preferences.edit().putString("ignoreUpgradeVersion", value).apply()
}
