package com.talbetix.smdd.b_client.data.model

/**
 * Every field except _value may be null; _value defaults to 0.
 */
data class StatisticsDataModel(
    var _start: String?, //开始时间
    var _stop: String?,//结束时间
    var subjectId: String?,//课题ID
    var table: Int?, //记录统计表类型
    var _field: String?,//统计天/小时/分钟……
    var _value: Int = 0,//当前时间统计结果
)
