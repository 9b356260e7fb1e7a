/*
 * Declares a repository that extends BaseRepository and holds a suspend fileList method.
 */
package com.talbetix.smdd.b_client.data.repository

class FileManageRepository : BaseRepository() {

    suspend fun fileList() {

    }
}
