package com.talbetix.smdd.b_client.utils

import android.text.TextUtils
import android.util.Log

/**
 * 自定义的日志转换类 支持六种日志输出
 */
object LogKt {

    /**
     * While false, every Log_ method returns at once, so nothing is logged and no stack trace is
     * built.
     */
    private val isDebug = false

    /**
     * An empty prefix makes generateTag return just the call location.
     */
    var customTagPrefix = "com.talbetix.smdd.b_client----->"

    private fun generateTag(): String {
        // [0] is generateTag, [1] the Log_ method, [2] its caller. This holds only while
        // generateTag is called directly from a Log_ method.
        val caller = Throwable().stackTrace[2]//取栈顶离自己最近的函数
        val tag = caller.className
        // Strips the package: "a.b.MainActivity" becomes "MainActivity"; nested classes keep their
        // "$" suffix.
        val callerClazzName = tag.substring(tag.lastIndexOf(".") + 1)
        // For example "MainActivity.onCreate(L:42)".
        val td = String.format("%s.%s(L:%d)", callerClazzName, caller.methodName, caller.lineNumber)
        return if (!TextUtils.isEmpty(customTagPrefix)) "$customTagPrefix:$td" else td
    }


    /**
     * warning情况
     *
     * @param content 打印信息
     */
    fun Log_w(content: String) {
        if (!isDebug) {
            return
        }
        Log.w(generateTag(), content)
    }

    /**
     * warning情况
     *
     * @param content   打印信息
     * @param throwable Throwable
     */
    fun Log_w(content: String, throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.w(generateTag(), content, throwable)
    }

    /**
     * warning情况
     *
     * @param throwable Throwable
     */
    fun Log_w(throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.w(generateTag(), throwable)
    }


    /**
     * error情况
     *
     * @param content 打印信息
     */
    fun Log_e(content: String) {
        if (!isDebug) {
            return
        }
        Log.e(generateTag(), content)
    }

    /**
     * error情况
     *
     * @param content   打印信息
     * @param throwable Throwable
     */
    fun Log_e(content: String, throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.e(generateTag(), content, throwable)
    }

    /**
     * info情况
     *
     * @param content 打印信息
     */
    fun Log_i(content: String) {
        if (!isDebug) {
            return
        }
        Log.i(generateTag(), content)
    }

    /**
     * info情况
     *
     * @param content   打印信息
     * @param throwable Throwable
     */
    fun Log_i(content: String, throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.i(generateTag(), content, throwable)
    }

    /**
     * debug情况
     *
     * @param content 打印信息
     */
    fun Log_d(content: String) {
        if (!isDebug) {
            return
        }
        Log.d(generateTag(), content)
    }

    /**
     * debug情况
     *
     * @param content   打印信息
     * @param throwable Throwable
     */
    fun Log_d(content: String, throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.d(generateTag(), content, throwable)
    }

    /**
     * verbose情况
     *
     * @param content 打印信息
     */
    fun Log_v(content: String) {
        if (!isDebug) {
            return
        }
        Log.v(generateTag(), content)
    }

    /**
     * verbose情况
     *
     * @param content   打印信息
     * @param throwable Throwable
     */
    fun Log_v(content: String, throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.v(generateTag(), content, throwable)
    }

    /**
     * wtf情况
     *
     * @param content 打印信息
     */
    fun Log_wtf(content: String) {
        // Log.wtf may end the process, depending on system settings.
        if (!isDebug) {
            return
        }
        Log.wtf(generateTag(), content)
    }

    /**
     * wtf情况
     *
     * @param content   打印信息
     * @param throwable Throwable
     */
    fun Log_wtf(content: String, throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.wtf(generateTag(), content, throwable)
    }

    /**
     * wtf情况
     *
     * @param throwable Throwable
     */
    fun Log_wtf(throwable: Throwable) {
        if (!isDebug) {
            return
        }
        Log.wtf(generateTag(), throwable)
    }
}
