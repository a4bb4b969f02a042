/*
 * Serializable count that reads as 0 when the field is absent.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class UnreadCountData(val count: Long = 0)
