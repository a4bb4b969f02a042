package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * A short-lived link to one evidence photo.
 */
@Serializable
data class OrderEvidencePhotoLink(val url: String? = null)
