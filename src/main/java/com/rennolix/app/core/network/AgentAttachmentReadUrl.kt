/*
 * Serializable body carrying a single url string for reading an attachment.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentAttachmentReadUrl(val url: String)
