/*
 * Serializable request giving an attachment's name, MIME type and Int size.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentAttachmentUploadRequest(val name: String, val mimeType: String, val size: Int)
