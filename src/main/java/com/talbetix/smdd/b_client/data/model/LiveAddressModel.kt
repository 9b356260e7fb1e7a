/*
 * Carries the single rtmp address string for a live stream.
 */
package com.talbetix.smdd.b_client.data.model

data class LiveAddressModel(val rtmp: String)
