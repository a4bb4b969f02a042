/*
 * Holds a chat message id together with a sequence value.
 */
package com.rennolix.app.feature.activities

internal data class ActivityChatFocus(
    val messageId: Long,
    val sequence: Long,
)
