/*
 * Wraps one rennolixId string as a kotlinx.serialization object.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SetRennolixIdRequest(val rennolixId: String)
