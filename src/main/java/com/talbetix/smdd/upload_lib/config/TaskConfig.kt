package com.talbetix.smdd.upload_lib.config

import com.talbetix.smdd.upload_lib.task.TaskResult
import java.io.File

/**
 * 任务配置 可配置分片大小、工作线程数等
 */
abstract class TaskConfig {
    //文件分片存储目录
    var fileSplitPath: File? = null

    //最大工作线程数即同时运行多少个分片任务 默认1
    var taskWorkThreadNum = 1

    //执行任务的最小间隔 单位毫秒 默认500
    var minExecuteInterval = 500

    //文件每次分片大小 单位字节 默认1024*1024
    var fileSplitLength = 1024 * 1024

    //进度更新回调最小间隔时间 单位毫秒 默认1000
    var progressInterval = 1000

    /**
     * 上传需要外部实现
     */
    abstract fun upload(
        url: String,
        md5: String,
        authorization: String,
        expires: Int,
        range: String,
        file: File
    ): TaskResult<Any?>

}
