/*
 * Splits a file into numbered chunk files and removes them afterwards. split reads up to cutLength
 * bytes at a time into one reused buffer and writes each read to "<fileName> <n>.temp" inside
 * dirFile/fileName, returning the files in read order. deleteDIR removes that folder's top-level
 * files, then the folder.
 */
package com.talbetix.smdd.upload_lib.ext

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

fun File.split(cutLength: Int, dirFile: File, fileName: String): ArrayList<File>? {
    val filePartList = ArrayList<File>()
    //分割文件
    val destDirFolder = File(dirFile, fileName)
    if (!destDirFolder.exists()) {
        destDirFolder.mkdirs()
    }
    val bytes = ByteArray(cutLength)
    var nCount = 1
    val fis = FileInputStream(this)
    fis.use {
        //循环 分割文件
        loop@ while (true) {
            val len = fis.read(bytes, 0, cutLength)
            if (len == -1) {
                break@loop
            }
            val destDirFile =
                File(destDirFolder.absolutePath + File.separator + fileName + " " + nCount + ".temp")
            // Only len bytes are written, so a short final chunk carries no leftover buffer data.
            FileOutputStream(destDirFile).use { out -> out.write(bytes, 0, len) }
            filePartList.add(destDirFile)
            nCount++
        }
    }
    return filePartList
}

fun File.deleteDIR() {
    this.walk().maxDepth(1).filter { it.isFile }.forEach { file ->
        file.delete()
    }
    if (this.isDirectory) {
        this.delete()
    }
}
