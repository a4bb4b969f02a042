/*
 * Serializable home scene entry; only key is required, so absent fields decode to empty strings,
 * theme to ORANGE and coverUrl to null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HomeSceneItem(
    val key: String,
    val emoji: String = "",
    val title: String = "",
    val subtitle: String = "",
    val prompt: String = "",
    val category: String = "",
    val theme: String = "ORANGE",
    val coverUrl: String? = null
)
