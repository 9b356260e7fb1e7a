/*
 * Declares a repository that only extends BaseRepository and adds no members.
 */
package com.talbetix.smdd.b_client.data.repository

class CommitmentRepository : BaseRepository()
