/*
 * Derives midnight timestamps in seconds and formats timestamps as date strings. todayDate zeroes
 * the time fields of the current Calendar and formats it with the shared yyyy/MM/dd formatter.
 * todayDateTime parses that string back, and the yesterday, seven-day and thirty-day values
 * subtract whole-day second counts from it. All of it uses the default time zone and locale.
 */
package com.talbetix.smdd.b_client.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 *  格式:yyyy/MM/dd
 */
val formatter = SimpleDateFormat("yyyy/MM/dd")

/**
 * 获取今天凌晨日期对应的时间戳
 */
val todayDateTime: Long
    get() {
        try {
            // Parsing the day-only string gives local midnight, and dividing by 1000 turns
            // milliseconds into seconds; a parse failure makes the getter return 0 instead of
            // throwing.
            val time = formatter.parse(todayDate)
            return time.time / 1000
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return 0
    }

/**
 * 获取昨天凌晨日期对应的时间戳
 */
val yesterdayDateTime: Long
    get() {
        return todayDateTime - OneDayTime
    }


/**
 *7天前 凌晨 时间戳
 */
val sevenDayAgoDateTime: Long
    @JvmName("get7dayAgoDateTime")
    get() {
        return todayDateTime - SevenDayTime
    }


/**
 * 30天前 凌晨 时间戳
 */
val thirtyDayAgoDateTime: Long
    @JvmName("get30dayAgoDateTime")
    get() {
        return todayDateTime - ThirtyDayTime

    }


/**
 * 获取Today_Date
 *
 * @return Today_Date
 */
val todayDate: String
    get() {

        val c = Calendar.getInstance()
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0)
        val date = c.time
        return formatter.format(date)
    }

/**
 * One day is 86,400 seconds, and 60.toLong() makes the product a Long, so the seven-day value is
 * 604,800.
 */
const val OneDayTime = 24 * 60 * 60.toLong()
const val SevenDayTime = 7 * OneDayTime
const val ThirtyDayTime = 30 * OneDayTime

/**
 * 格式化时间戳为指定格式的日期字符串。
 * @param timestamp 传入的时间戳，以秒为单位。
 * @return 格式化后的日期字符串，格式为yyyy-MM-dd HH:mm:ss。
 */
fun formatDataTime(timestamp: Long): String {
    val date = Date(timestamp*1000)
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return sdf.format(date)
}



/**
 * 时间戳时间转yyyy/MM/dd HH:mm
 */
fun getYYYYMMDDHHmmDate(millis: Long): String {
    val curDate = Date()
    // This one takes milliseconds, unlike the second-based formatters here, which multiply by
    // 1000.
    curDate.time = millis
    val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
    return format.format(curDate)
}

/**
 * 时间戳时间转HH:mm
 */
fun getHHmmDate(second: Long): String {
    val curDate = Date()
    curDate.time = second*1000
    val format = SimpleDateFormat("HH:mm")
    return format.format(curDate)
}

fun getMMddDate(second: Long):String{
    val curDate = Date()
    curDate.time = second*1000
    val format = SimpleDateFormat("MM/dd")
    return format.format(curDate)
}
