/*
 * Holds one function reference that returns a submission's id, for reuse.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivitySubmission

private val ActivityRecordsIdGetter: (ActivitySubmission) -> String =
    ActivitySubmission::id
