/*
 * Wraps an open callback as a no-argument function that passes the submission's id.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivitySubmission

private class ActivityRecordsOpenAction(
    private val onOpen: (String) -> Unit,
    private val row: ActivitySubmission,
) : () -> Unit {
    override fun invoke() = onOpen(row.id)
}
