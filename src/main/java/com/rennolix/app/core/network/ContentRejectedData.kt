package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/** Content rejection payload. */
@Serializable
data class ContentRejectedData(
    val reasons: List<ModerationReason> = emptyList(),
    /** Suggested actions. */
    val actions: List<String> = emptyList(),
)
