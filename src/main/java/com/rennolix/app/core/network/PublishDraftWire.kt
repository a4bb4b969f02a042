/*
 * Carries a publish draft over the wire: decoding needs draftId, type, time, address and budget,
 * while any other field that is missing takes its null, empty or false default.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PublishDraftWire(
    val draftId: String,
    val type: String,
    val time: PublishTimeWire,
    val address: String,
    val budget: PublishBudgetWire,
    val title: String? = null,
    val summary: String? = null,
    val acceptanceItems: List<String> = emptyList(),
    val acceptanceConfirmed: Boolean = false,
    val scene: String? = null,
    val headcount: Int? = null,
    val requirements: String? = null,
    val durationText: String? = null,
    val meetingPoint: String? = null,
    val sceneExtras: List<SceneExtraWire> = emptyList(),
    val description: String? = null,
)
