/*
 * Groups four nullable, reassignable lists of StatisticsDataModel; each defaults to null, so
 * readers must handle lists that were never set.
 */
package com.talbetix.smdd.b_client.ui.subject_sales

import com.talbetix.smdd.b_client.data.model.StatisticsDataModel

data class SubjectSalesUiModel(
    var subjectData: List<StatisticsDataModel>? = null,
    var purchaserData: List<StatisticsDataModel>? = null,
    var locationData: List<StatisticsDataModel>? = null,
    var subjectLineData: List<StatisticsDataModel>? = null
)
