package com.rennolix.app.feature.agent

/**
 * Submission state of the publish confirmation actions.
 */
data class PublishActions(
    val submitting: Boolean,
    val confirmLocked: Boolean,
)
