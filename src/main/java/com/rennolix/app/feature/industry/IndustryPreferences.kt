/*
 * Serializable industry, topic and resource choices plus an optional region and two alert flags,
 * all defaulting to empty or off.
 */
package com.rennolix.app.feature.industry

import kotlinx.serialization.Serializable

@Serializable data class IndustryPreferences(val industries: List<String> = emptyList(), val topics: List<String> = emptyList(), val resources: List<String> = emptyList(), val region: String? = null, val opportunityAlerts: Boolean = false, val eventAlerts: Boolean = false)
