/*
 * Pairs a mention query's text with its Int start position.
 */
package com.rennolix.app.feature.activities

internal data class ActivityChatMentionQuery(
    val start: Int,
    val query: String,
)
