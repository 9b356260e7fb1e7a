/*
 * Runtime exception created from an annotated integer code to signal task failure.
 */
package com.talbetix.smdd.upload_lib.exception

class TaskException(@ExceptionType code: Int) : RuntimeException()
