/*
 * Holds one page of barrage entries with page number, page size and total count.
 */
package com.talbetix.smdd.b_client.data.model

data class LiveUserListModel(var page: Int, var size: Int, var total: Int ,var data:List<BarrageModel>)
