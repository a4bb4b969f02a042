/*
 * A page of active tasks; a missing list or total decodes as empty and zero.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HomeActiveTaskPage(
    val list: List<HomeActiveTaskItem> = emptyList(),
    val total: Long = 0,
)
