/*
 * Stores its submission into a shared confirmation state when invoked, so whatever observes that
 * state sees the chosen row.
 */
package com.rennolix.app.feature.activities

import androidx.compose.runtime.MutableState
import com.rennolix.app.core.network.ActivitySubmission

private class ActivityRecordsConfirmAction(
    private val row: ActivitySubmission,
    private val confirmation: MutableState<ActivitySubmission?>,
) : () -> Unit {
    override fun invoke() {
        confirmation.value = row
    }
}
