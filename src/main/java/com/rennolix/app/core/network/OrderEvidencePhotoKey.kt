/*
 * Serializable wrapper carrying one string key, encoded as an object with a single key field.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OrderEvidencePhotoKey(val key: String)
