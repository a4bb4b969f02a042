/*
 * Calls the edit callback with the submission's city code and then its id, as a no-argument
 * handler.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivitySubmission

private class ActivityRecordsEditAction(
    private val onEdit: (String, String) -> Unit,
    private val row: ActivitySubmission,
) : () -> Unit {
    override fun invoke() {
        onEdit(row.cityCode, row.id)
    }
}
