package com.talbetix.smdd.upload_lib.status

/**
 * Each status carries an integer code from 0 to 7, read through getStatus. For example,
 * STATUS_ERROR gives 6.
 */
enum class TaskStatus(private val status: Int) {

    //无
    STATUS_NONE(0),
    //准备
    STATUS_PREPARE(1),
    //运行中
    STATUS_WORKING(2),
    //等待中
    STATUS_WAIT(3),
    //暂停
    STATUS_PAUSED(4),
    //完成
    STATUS_COMPLETED(5),
    //错误
    STATUS_ERROR(6),
    //删除
    STATUS_REMOVED(7);

    fun getStatus(): Int {
        return status
    }

}
