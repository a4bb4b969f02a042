/*
 * Serializable payload carrying whether an item is currently favorited.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class FavoriteState(val favorited: Boolean)
