/*
 * Wraps one cover URL string so kotlinx.serialization can encode and decode it.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ListingCoverUpload(val coverUrl: String)
