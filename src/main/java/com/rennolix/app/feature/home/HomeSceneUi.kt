package com.rennolix.app.feature.home

/** Scene-guide UI state for the Home top zone. */
data class HomeSceneUi(
    val key: String,
    val title: String,
    val subtitle: String,
    val prompt: String,
    val category: String,
    val theme: String,
    /** Optional cover image URL; `null` when there is none. */
    val coverUrl: String? = null,
)
