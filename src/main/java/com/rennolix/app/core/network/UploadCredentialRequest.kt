/*
 * Serializable request naming the upload scene and the file name.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class UploadCredentialRequest(val scene: String, val filename: String)
