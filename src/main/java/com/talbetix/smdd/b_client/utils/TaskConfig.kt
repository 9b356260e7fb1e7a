package com.talbetix.smdd.b_client.utils

import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.data.repository.UploadFileRepository
import com.talbetix.smdd.upload_lib.config.TaskConfig
import com.talbetix.smdd.upload_lib.task.TaskResult

import java.io.File

val taskConfig: TaskConfig = object : TaskConfig() {

    init {
        // The parts of each file are written under the app's cache folder.
        fileSplitPath = File(AppContext.cacheDir, "split")
    }

    // Created on the first upload, not when taskConfig is built.
    val uploadFileRepository by lazy {
        UploadFileRepository()
    }

    override fun upload(
        url: String,
        md5: String,
        authorization: String,
        expires: Int,
        range: String,
        file: File
    ): TaskResult<Any> {
        // The call is synchronous on the caller's thread.
        return uploadFileRepository.uploadFileSync(url, md5, authorization, expires, range, file)
    }
}
