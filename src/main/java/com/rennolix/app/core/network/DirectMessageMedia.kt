/*
 * Serializable holder for the url of one direct message media item.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DirectMessageMedia(val url: String)
