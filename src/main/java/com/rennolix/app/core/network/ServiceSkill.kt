/*
 * Carries one service skill and its selected flag, decoded with kotlinx.serialization.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs all three present.
 */
@Serializable
data class ServiceSkill(
    val id: Long,
    val name: String,
    val selected: Boolean,
)
