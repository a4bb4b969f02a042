/*
 * Holds a pending industry item id taken from a deep link in a state flow.
 */
package com.rennolix.app.feature.industry

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow

object PendingIndustryLink { val item = MutableStateFlow<String?>(null); private val idPattern = Regex("(?:activity:)?[A-Za-z0-9_-]{1,128}")
    fun valid(id: String?) = id != null && idPattern.matches(id)
    fun offer(uri: Uri?) { if (uri?.scheme != "rennolix" || uri.host != "industry") return; uri.pathSegments.takeIf { it.size == 2 && it[0] == "items" && valid(it[1]) }?.let { item.value = it[1] } }
}
