/*
 * Measures and empties the app's internal and external cache directories. getCacheSize adds up
 * getFilesSize for both directories, which walks subdirectories and asks getFileSize for the size
 * of each file. clearAllCache runs delAllFile on both directories. delAllFile deletes files
 * directly, and for each subdirectory it first empties it recursively and then removes it with
 * delFolder. The two cache root directories themselves are kept.
 */
package com.talbetix.smdd.b_client.utils

import com.talbetix.smdd.b_client.AppContext
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object ClearCacheUtil {
    //获取文件大小
    fun getCacheSize(): Long {
        val internalCacheSize = getFilesSize(AppContext.cacheDir)
        // externalCacheDir can be null, for example when shared storage is unavailable;
        // getFilesSize then adds 0.
        val externalCacheSize = getFilesSize(AppContext.externalCacheDir)
        return internalCacheSize + externalCacheSize
    }

    //清空SDK缓存
    fun clearAllCache(): Boolean {
        val externalCacheDir = AppContext.externalCacheDir
        // A missing internal cache directory counts as false.
        val preSuccess = AppContext.cacheDir?.let { delAllFile(it.absolutePath) } ?: false
        // The result is true if either call removed a subdirectory. For example, if the internal
        // cache holds only files and the external cache holds one folder, the result is true. The
        // internal directory has already been cleared before the || is evaluated.
        return externalCacheDir?.let { delAllFile(it.absolutePath) || preSuccess } ?: preSuccess
    }

    /**
     * 删除指定目录下文件及目录
     * @param path
     * @return 是否删除过子目录
     */
    fun delAllFile(path: String): Boolean {
        // Becomes true only when a subdirectory is found, so a directory holding only files
        // returns false even after those files are deleted.
        var flag = false
        val file = File(path)
        if (!file.exists()) {
            return flag
        }
        if (!file.isDirectory) {
            return flag
        }
        val tempList = file.list()
        for (i in tempList.indices) {
            // Avoids a doubled separator when path already ends with one.
            val temp = if (path.endsWith(File.separator)) {
                File(path + tempList[i])
            } else {
                File(path + File.separator + tempList[i])
            }
            if (temp.isFile) {
                temp.delete()
            }
            if (temp.isDirectory) {
                delAllFile(path + "/" + tempList[i]) //先删除文件夹里面的文件
                // delFolder removes the folder only if it is empty, which is why its contents are
                // deleted first.
                delFolder(path + "/" + tempList[i]) //再删除空文件夹
                flag = true
            }
        }
        return flag
    }

    /**
     * 删除空文件夹
     * @param folderPath
     */
    private fun delFolder(folderPath: String) {
        val file = File(folderPath)
        if (file.isDirectory) {
            file.delete()
        }
    }

    //递归方式 计算文件的大小
    fun getFilesSize(f: File?): Long {
        var size: Long = 0
        // listFiles gives null for a null or non-directory f, and size then stays 0.
        val flist = f?.listFiles()
        if (flist != null) {
            flist.indices.forEach { i ->
                size = size + if (flist[i].isDirectory) {
                    getFilesSize(flist[i])
                } else {
                    getFileSize(flist[i])
                }
            }
        }
        return size
    }

    /**
     * 取得文件大小
     * @param file
     */
    fun getFileSize(file: File): Long {
        var fis: FileInputStream? = null
        var size: Long = 0
        if (file.exists()) {
            try {
                fis = FileInputStream(file)
                // The size is the count that available() reports on a newly opened stream; an
                // IOException leaves it at 0.
                size = fis.available().toLong()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    fis?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            size = 0
        }
        return size
    }
}
