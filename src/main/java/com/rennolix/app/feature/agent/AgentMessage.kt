package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AgentAttachment
import java.time.LocalDate

/** One message in the agent conversation. */
data class AgentMessage(
    val id: Long,
    val fromUser: Boolean,
    val text: String,
    val draft: PublishDraft? = null,
    val result: PublishResultUi? = null,
    val thinking: AgentThinking? = null,
    val guide: PublishGuide? = null,
    val pendingTrade: PendingTrade? = null,
    val attachments: List<AgentAttachment> = emptyList(),
    val confirmation: AgentConfirmation? = null,
    val coverUrl: String? = null,
    val coverUploading: Boolean = false,
    // Local day of this message, if known.
    val day: LocalDate? = null,
)
