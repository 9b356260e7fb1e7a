package com.talbetix.smdd.b_client.ktx.ext

import java.util.regex.Pattern

//中国大陆手机号：1 开头 11 位
val CHINA_MOBILE: Pattern = Pattern.compile("^1[3-9]\\d{9}$")

//香港手机号：5、6、9 开头 8 位
val HK_MOBILE: Pattern = Pattern.compile("^[569]\\d{7}$")

//澳门手机号：6 开头 8 位
val MO_MOBILE: Pattern = Pattern.compile("^6\\d{7}$")

//台湾手机号：09 开头 10 位（或去掉 0 的 9 位）
val TW_MOBILE: Pattern = Pattern.compile("^0?9\\d{8}$")

//美国手机号：10 位，区号首位 2-9
val AMERICA_MOBILE: Pattern = Pattern.compile("^[2-9]\\d{2}[2-9]\\d{6}$")

//英国手机号：07 开头 11 位（或去掉 0 的 10 位）
val ENGLAND_MOBILE: Pattern = Pattern.compile("^0?7\\d{9}$")

//韩国手机号：010 开头 11 位（或去掉 0 的 10 位）
val KO_MOBILE: Pattern = Pattern.compile("^0?1[016789]\\d{7,8}$")

//带区号的固定电话，如 010-12345678
val TEL_WITH_CODE: Pattern = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$")

//不带区号的固定电话
val TEL_WITHOUT_CODE: Pattern = Pattern.compile("^[1-9]\\d{6,7}$")

val EMAIL: Pattern = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

//密码：6-16 位，须同时含字母和数字，可含符号
val PASSWORD: Pattern = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])[\\x21-\\x7E]{6,16}$")

//中文（含中间点，用于名称）
val CHINESE: Pattern = Pattern.compile("^[\\u4e00-\\u9fa5·]+$")

//表情符号：补充平面的表情区、杂项符号及变体选择符
val EMOJI: Pattern = Pattern.compile("[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{FE0F}]")
