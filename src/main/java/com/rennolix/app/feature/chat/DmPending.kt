package com.rennolix.app.feature.chat

import java.io.File
import java.util.UUID

/** A message that is still being sent, identified by [clientId]. */
internal data class DmPending(
    val type: String,
    val content: String = "",
    val file: File? = null,
    val seconds: Int? = null,
    val transcript: String? = null,
    val clientId: String = UUID.randomUUID().toString(),
    val error: String? = null,
)
