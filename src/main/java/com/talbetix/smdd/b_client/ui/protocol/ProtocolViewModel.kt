/*
 * An empty view model that fills BaseVMActivity's type parameter for ProtocolActivity.
 */
package com.talbetix.smdd.b_client.ui.protocol

import com.talbetix.smdd.b_client.ui._base.BaseViewModel

class ProtocolViewModel: BaseViewModel()
