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
    // Steps and tool calls of the turn this reply answered, filled in when the turn ends.
    val agentTrace: List<AgentStep> = emptyList(),
    val hostedSignupDraft: AgentHostedSignupDraft? = null,
    // Address of a generated listing cover image.
    val generatedCover: String? = null,
) {
    /** User text; an assistant bubble with nothing to show yet; or an assistant reply. */
    val renderState: AgentMessageRenderState
        get() = when {
            fromUser -> AgentMessageRenderState.USER_TEXT
            text.isBlank() && draft == null && result == null && confirmation == null && guide == null &&
                attachments.isEmpty() && hostedSignupDraft == null && generatedCover == null ->
                AgentMessageRenderState.PLACEHOLDER
            else -> AgentMessageRenderState.RESULT
        }
}
