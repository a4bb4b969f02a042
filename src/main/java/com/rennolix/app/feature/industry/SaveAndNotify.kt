/*
 * Saves trimmed preferences, reports whether any alert type is on, then syncs the alert location
 * as a separate step.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

internal suspend fun saveAndNotify(
    model: IndustryViewModel,
    prefs: IndustryPreferences,
    onAlertsSaved: (Boolean) -> Unit,
    notice: MutableState<String?>,
) {
    // A null region is saved as an empty string; others lose surrounding whitespace.
    model.api.save(prefs.copy(region = prefs.region.orEmpty().trim())).checked()
    onAlertsSaved(prefs.opportunityAlerts || prefs.eventAlerts)
    notice.value = "订阅设置已保存"
    // A location-sync failure only replaces the success notice; the save has already gone through.
    attempt({ notice.value = "订阅已保存，提醒位置同步失败，请重试" }) { refreshAlertLocation(model, prefs) }
}
