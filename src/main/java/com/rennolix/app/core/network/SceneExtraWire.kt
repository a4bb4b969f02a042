package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * A single key/value pair of a listing's scene extras.
 */
@Serializable
data class SceneExtraWire(
    val key: String,
    val value: String,
)
