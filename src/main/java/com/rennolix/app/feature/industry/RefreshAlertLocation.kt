/*
 * Refreshes the model's alert location, passing whether event alerts are enabled.
 */
package com.rennolix.app.feature.industry

internal suspend fun refreshAlertLocation(
    model: IndustryViewModel,
    prefs: IndustryPreferences,
) {
    model.location.refresh(prefs.eventAlerts)
}
