/*
 * Chat timeline state: latest and context rooms plus focus and load status.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityChatRoom

internal data class ActivityChatTimeline(
    val latest: ActivityChatRoom? = null,
    val context: ActivityChatRoom? = null,
    val focus: ActivityChatFocus? = null,
    val loadingTarget: Boolean = false,
    val failedTarget: Long? = null,
    val loadError: String? = null,
) {
    /**
     * Prefers context over latest; null only if both are null.
     */
    val room: ActivityChatRoom?
        get() = context ?: latest
}
