/*
 * Serializable marker carrying the message id that reading has reached.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DirectMessageRead(val throughId: Long)
