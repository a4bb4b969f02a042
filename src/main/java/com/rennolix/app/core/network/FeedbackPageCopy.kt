/*
 * Carries the display strings for a feedback page and its submission form, decoded through
 * kotlinx.serialization.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every property defaults to an empty string, so input missing any key still decodes instead of
 * failing.
 */
@Serializable
data class FeedbackPageCopy(
    val pageTitle: String = "",
    val backLabel: String = "",
    val formTitle: String = "",
    val formDescription: String = "",
    val contentHint: String = "",
    val contactHint: String = "",
    val submittingLabel: String = "",
    val submitLabel: String = "",
    val successMessage: String = "",
    val submitErrorMessage: String = "",
    val networkErrorMessage: String = "",
)
