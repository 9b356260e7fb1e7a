/*
 * Holds a user's subject sales summary and subject list as state for one UI page.
 */
package com.talbetix.smdd.b_client.ui.home_2

import com.talbetix.smdd.b_client.data.model.SubjectListModel
import com.talbetix.smdd.b_client.data.model.UserSubjectSalesModel

data class UserDataPageUiModel(
    var userSubjectSales: UserSubjectSalesModel? = null,
    var userSubjectSalesList: SubjectListModel? = null
)
