/*
 * Runs the save, routes any failure message into the notice, then clears the busy flag.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

internal suspend fun savePreferences(
    notice: MutableState<String?>,
    model: IndustryViewModel,
    prefs: IndustryPreferences,
    onAlertsSaved: (Boolean) -> Unit,
    busy: MutableState<Boolean>,
) {
    attempt({ message -> notice.value = message }) { saveAndNotify(model, prefs, onAlertsSaved, notice) }
    // Cleared once attempt returns, so BusyButtonLabel switches back to the save prompt.
    busy.value = false
}
