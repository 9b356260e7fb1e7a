/*
 * Helpers for account input: an InputFilter that refuses emoji, MD5 hex hashing and the password
 * hash built on it, a check of a version name against the built-in 1.0.16, and validators that
 * each delegate to a shared regex pattern. isMobileValid and countryCode compare the country
 * argument with localized string resources, so callers pass the label as shown in the current
 * language. Any other text falls back to CHINA_MOBILE and code 86.
 */
package com.talbetix.smdd.b_client.utils

import android.text.InputFilter
import android.text.Spanned
import android.util.Base64
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ktx.ext.AMERICA_MOBILE
import com.talbetix.smdd.b_client.ktx.ext.CHINA_MOBILE
import com.talbetix.smdd.b_client.ktx.ext.CHINESE
import com.talbetix.smdd.b_client.ktx.ext.EMAIL
import com.talbetix.smdd.b_client.ktx.ext.EMOJI
import com.talbetix.smdd.b_client.ktx.ext.ENGLAND_MOBILE
import com.talbetix.smdd.b_client.ktx.ext.HK_MOBILE
import com.talbetix.smdd.b_client.ktx.ext.KO_MOBILE
import com.talbetix.smdd.b_client.ktx.ext.MO_MOBILE
import com.talbetix.smdd.b_client.ktx.ext.PASSWORD
import com.talbetix.smdd.b_client.ktx.ext.TEL_WITHOUT_CODE
import com.talbetix.smdd.b_client.ktx.ext.TEL_WITH_CODE
import com.talbetix.smdd.b_client.ktx.ext.TW_MOBILE
import com.talbetix.smdd.b_client.wiget.ToastUtil
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * If EMOJI finds a match anywhere in the inserted text, a toast is shown and the whole insertion
 * is replaced by nothing, so pasted letters with one emoji among them add nothing at all;
 * otherwise the text is kept.
 */
var emojiFilter: InputFilter = object : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        val m = EMOJI.matcher(source)
        if (m.find()) {
            ToastUtil.toast(AppContext.getString(R.string.un_support_emoji))
            return ""
        }
        return source ?: ""
    }
}

/**
 * Hashes the UTF-8 bytes and returns 32 lowercase hex digits, or an empty string if MD5 is
 * unavailable.
 */
fun String.md5(): String {
    try {
        val digest = MessageDigest.getInstance("MD5")
        val result = digest.digest(toByteArray())
        val sb = StringBuffer()
        // 将每个字节与0xFF做与运算，然后转化为16进制字符串
        for (b in result) {
            var hex = Integer.toHexString(b.toInt() and 0xFF)
            // Pads single digits so every byte gives two characters: byte 0x0A gives "a", which is
            // stored as "0a".
            if (hex.length == 1) {
                hex = "0$hex"
            }
            sb.append(hex)
        }
        return sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return ""
}

/**
 * For mobile "12345678" the four picked characters are "2358". The mobile needs at least eight
 * characters, or chars[7] throws.
 */
fun encodePwd(mobile: String, pwd: String): String {
    val chars = mobile.toCharArray()
    val s: String = "" + chars[1] + chars[2] + chars[4] + chars[7]
    // Base64.DEFAULT ends its output with a newline, which is removed before hashing.
    return ("@" + mobile + "$" + pwd + "%" + Base64.encodeToString(s.toByteArray(), Base64.DEFAULT).replace("\n", "") + "&").md5()
}

/**
 * Compares numeric parts left to right, and the first unequal part decides: for "1.1.0" the second
 * part, 1, beats 0, so the result is true. Equal versions, and "1.0", return false. A non-numeric
 * part throws NumberFormatException.
 */
fun checkUpgrade(targetVersionName: String): Boolean {
    val targets = targetVersionName.split(".")
    val locals = "1.0.16".split(".")
    for (i in targets.indices) {
        // A part the local version lacks counts as 0, so 1.0.16.1 is newer than 1.0.16.
        if (targets[i].toInt() > locals.getOrElse(i) { "0" }.toInt()) return true
        if (targets[i].toInt() < locals.getOrElse(i) { "0" }.toInt()) return false
    }
    return false
}

fun isEmailValid(email: String) = EMAIL.matcher(email).matches()

/**
 * Branches are tried in order, and the first matching label's pattern decides.
 */
fun isMobileValid(username: String, country: String): Boolean {
    return when {
        country == AppContext.getString(R.string.England) -> return ENGLAND_MOBILE.matcher(username).matches()

        country == AppContext.getString(R.string.Ko) -> return KO_MOBILE.matcher(username)
            .matches()

        country == AppContext.getString(R.string.America) -> return AMERICA_MOBILE.matcher(username)
            .matches()

        country == AppContext.getString(R.string.Macao) -> return MO_MOBILE.matcher(username)
            .matches()

        country == AppContext.getString(R.string.HongKong) -> return HK_MOBILE.matcher(username)
            .matches()

        country == AppContext.getString(R.string.Taiwan) -> return TW_MOBILE.matcher(username)
            .matches()

        else -> return CHINA_MOBILE.matcher(username).matches()
    }
}

fun countryCode(country: String): String {
    return when {
        country == AppContext.getString(R.string.England) -> "44"

        country == AppContext.getString(R.string.Ko) -> "82"

        country == AppContext.getString(R.string.America) -> "1"

        country == AppContext.getString(R.string.Macao) -> "853"

        country == AppContext.getString(R.string.HongKong) -> "852"

        country == AppContext.getString(R.string.Taiwan) -> "886"

        else -> "86"
    }
}

// phone or mobile
fun isTelValid(username: String): Boolean {
    // True if any one of the six patterns matches, with or without a country code.
    return TEL_WITHOUT_CODE.matcher(username).matches()
        || TEL_WITH_CODE.matcher(username).matches()
        || CHINA_MOBILE.matcher(username).matches()
        || AMERICA_MOBILE.matcher(username).matches()
        || KO_MOBILE.matcher(username).matches()
        || ENGLAND_MOBILE.matcher(username).matches()
}

fun isPasswordValid(password: String) = PASSWORD.matcher(password).matches()

/**
 * Null is rejected before matching.
 */
fun isChineseValid(name: String?) = name != null && CHINESE.matcher(name).matches()
