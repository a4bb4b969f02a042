/*
 * Serializable list of Long category IDs; order and duplicates kept.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SkillSelection(val categoryIds: List<Long>)
