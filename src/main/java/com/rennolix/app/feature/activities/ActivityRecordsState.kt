/*
 * Holds one immutable snapshot of the records screen: the loaded submissions, paging position,
 * flags and an optional error. Loading starts true, so the first frame shows the spinner.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivitySubmission

data class ActivityRecordsState(val records: List<ActivitySubmission> = emptyList(), val page: Int = 0, val hasMore: Boolean = false, val loading: Boolean = true, val withdrawing: String? = null, val changes: Int = 0, val error: String? = null)
