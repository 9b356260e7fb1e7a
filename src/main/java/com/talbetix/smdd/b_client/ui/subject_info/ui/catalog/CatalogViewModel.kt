/*
 * Holds no state; the catalog fragment reads its data from SubjectInfoViewModel instead.
 */
package com.talbetix.smdd.b_client.ui.subject_info.ui.catalog

import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class CatalogViewModel : BaseViewModel()
