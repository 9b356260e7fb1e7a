/*
 * Supplies the view model type that PersonalCardActivity returns from providerVMClass.
 */
package com.talbetix.smdd.b_client.ui.user_info

import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class PersonalCardViewModel : BaseViewModel()
