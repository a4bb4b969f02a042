/*
 * Share-creation body whose subjectUserId may be omitted, defaulting to null.
 */
package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

@Serializable
data class CreateShareRequest(val subjectUserId: Long? = null)
