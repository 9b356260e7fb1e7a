/*
 * Gives MessageActivity a view model type to bind to, adding nothing to BaseViewModel.
 */
package com.talbetix.smdd.b_client.ui.message

import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class MessagePageViewModel : BaseViewModel()
