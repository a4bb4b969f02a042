/*
 * Renders each activity submission as a card in a lazy list, with a status line, address,
 * rejection reason and a row of actions. A per-row finished flag, taken from the end time, picks
 * the status text and which actions appear. The edit and withdraw buttons read
 * state.value.withdrawing and are disabled while it is non-null. Withdraw acts only indirectly: it
 * stores the row in confirmation for the caller to act on.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.network.ActivitySubmission

import java.time.OffsetDateTime

internal fun LazyListScope.activityRecordItems(
    records: List<ActivitySubmission>,
    state: State<ActivityRecordsState>,
    confirmation: MutableState<ActivitySubmission?>,
    onOpen: (String) -> Unit,
    onEdit: (String, String) -> Unit,
) {
    // Rows are keyed by submission id, so each card keeps its identity when the list changes;
    // Compose rejects duplicate keys, so ids must be unique within records.
    items(records, key = { it.id }) { row ->
        // An unparsable end time counts as not finished.
        val finished = runCatching { !OffsetDateTime.parse(row.endAt).isAfter(OffsetDateTime.now()) }.getOrDefault(false)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(row.title, style = MaterialTheme.typography.titleMedium)
                // The fixed finished label replaces the status only for APPROVED or OFFLINE rows;
                // for example, a finished PENDING_REVIEW row still shows its mapped status.
                Text(
                    if (finished && row.status in setOf("APPROVED", "OFFLINE")) "已结束"
                    else activityPublicationStatus(row.status)
                )
                Text(row.addressText, style = MaterialTheme.typography.bodySmall)
                PublicationError(row.rejectReason)
                Row {
                    // Only approved, unfinished activities can be opened, and the call passes
                    // activityId rather than the submission id.
                    if (row.status == "APPROVED" && !finished) {
                        TextButton({ onOpen(row.activityId) }) { Text("查看") }
                    }
                    // OFFLINE rows get neither edit nor withdraw.
                    if (row.status != "OFFLINE") {
                        ActivityRecordsEditAction(state.value, row, onEdit)
                        if (!finished && row.status in setOf("APPROVED", "PENDING_REVIEW")) {
                            TextButton({ confirmation.value = row }, enabled = state.value.withdrawing == null) { Text("撤回") }
                        }
                    }
                }
            }
        }
    }
}
