/*
 * Holds an activity public id and a message id as one chat target.
 */
package com.rennolix.app.feature.activities

data class ActivityChatTarget(
    val publicId: String,
    val messageId: Long,
)
