/*
 * Pairs a rejection message with the moderation reasons behind it.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.ModerationReason

data class ContentRejection(
    val message: String,
    val reasons: List<ModerationReason>,
)
