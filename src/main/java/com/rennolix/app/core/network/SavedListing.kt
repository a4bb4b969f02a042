package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Saved-listing entry. `title` and `priceCents` may be absent on the wire and
 * then decode to null.
 */
@Serializable
data class SavedListing(
    val id: Long,
    val title: String? = null,
    val priceCents: Long? = null,
    val available: Boolean,
)
