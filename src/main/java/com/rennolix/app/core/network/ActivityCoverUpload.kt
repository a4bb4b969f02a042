/*
 * Serializable cover key plus an optional preview URL, which is null when absent from the input.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityCoverUpload(val coverKey: String, val previewUrl: String? = null)
