/*
 * Holds a result card's text: a required title, plus an optional subtitle, detail lines and action
 * label.
 */
package com.rennolix.app.core.designsystem

data class ResultCardData(
    val title: String,
    val subtitle: String? = null,
    val lines: List<String> = emptyList(),
    val actionText: String? = null,
)
