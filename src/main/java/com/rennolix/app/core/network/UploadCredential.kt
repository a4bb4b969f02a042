package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * A presigned upload: the bytes go to uploadUrl with method (PUT when blank); key names the object.
 */
@Serializable
data class UploadCredential(
    val key: String = "",
    val uploadUrl: String = "",
    val method: String = "",
)
