/*
 * Marks Int parameters that carry exception codes; kept in source only.
 */
package com.talbetix.smdd.upload_lib.exception

@Retention(AnnotationRetention.SOURCE)
annotation class ExceptionType
