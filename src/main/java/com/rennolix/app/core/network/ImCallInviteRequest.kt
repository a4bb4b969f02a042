/*
 * Describes an outgoing call invitation for kotlinx.serialization; every field is required, since
 * none has a default.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ImCallInviteRequest(
    val orderId: Long,
    val chatSessionId: String,
    val callSessionId: String,
    val mode: String,
)
