/*
 * Bundles the image, title, group, QR-code and feedback text of a support card into one
 * serializable value; every property has a default, so a decoded payload may leave out any field.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * An absent field decodes to null for imageUrl, subtitle, qrCodeUrl and wechatId, but to an empty
 * string for the other text fields; groupEnabled falls back to true and feedbackCopy to
 * FeedbackPageCopy().
 */
@Serializable
data class SupportCard(
    val imageUrl: String? = null,
    val title: String = "",
    val subtitle: String? = null,
    val heroTitle: String = "",
    val heroSubtitle: String = "",
    val heroGroupLabel: String = "",
    val groupEnabled: Boolean = true,
    val groupName: String = "",
    val qrCodeUrl: String? = null,
    val wechatId: String? = null,
    val placeholderText: String = "",
    val copyButtonLabel: String = "",
    val copySuccessMessage: String = "",
    val qrContentDescription: String = "",
    val qrOpenLabel: String = "",
    val qrViewerTitle: String = "",
    val qrSaveLabel: String = "",
    val qrCloseLabel: String = "",
    val qrSavedMessage: String = "",
    val qrSaveErrorMessage: String = "",
    val feedbackCopy: FeedbackPageCopy = FeedbackPageCopy(),
)
