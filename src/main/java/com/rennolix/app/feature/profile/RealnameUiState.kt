/*
 * Immutable form state whose defaults start empty, in Loading phase, with no message and no
 * submission running.
 */
package com.rennolix.app.feature.profile

data class RealnameUiState(
    val name: String = "",
    val idCard: String = "",
    val phase: RealnamePhase = RealnamePhase.Loading,
    val message: String? = null,
    val submitting: Boolean = false,
)
