/*
 * Renders the editable preference controls of one lazy-list item: a region field, two alert
 * toggles, a location-permission prompt and a save button. Every edit copies prefs with one field
 * changed and writes the copy to draft, so prefs itself is never mutated. Saving runs
 * savePreferences on the supplied scope, with busy gating the button and notice holding a message
 * shown at the end.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class IndustryPreferencesItemContent(
    private val prefs: IndustryPreferences,
    private val onForegroundPermission: () -> Unit,
    private val scope: CoroutineScope,
    private val model: IndustryViewModel,
    private val onAlertsSaved: (Boolean) -> Unit,
    private val draft: MutableState<IndustryPreferences?>,
    private val busy: MutableState<Boolean>,
    private val notice: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null region shows as an empty field, and each change writes the full new text into
        // draft.
        OutlinedTextField(
            value = prefs.region.orEmpty(),
            onValueChange = { newRegion ->
                draft.value = prefs.copy(region = newRegion)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("地区") },
            singleLine = true,
        )
        CheckOption(
            label = "商机提醒",
            checked = prefs.opportunityAlerts,
            onToggle = { checked ->
                draft.value = prefs.copy(opportunityAlerts = checked)
            },
        )
        CheckOption(
            label = "活动提醒",
            checked = prefs.eventAlerts,
            onToggle = { checked ->
                draft.value = prefs.copy(eventAlerts = checked)
            },
        )
        Text(
            text = "开启后，提醒会显示在应用内「通知」中。",
            style = MaterialTheme.typography.bodySmall,
        )
        // The permission hint and button follow eventAlerts in prefs, not in draft, so toggling
        // the checkbox shows them only once prefs itself reflects the change.
        if (prefs.eventAlerts) {
            Text(
                text = "允许使用期间的位置，可收到附近的行业活动。",
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(
                onClick = onForegroundPermission,
                content = { Text("开启前台位置") },
            )
        }
        // busy is set before the coroutine starts, so the button is disabled on the next
        // recomposition. This code never sets busy back to false; savePreferences receives it for
        // that.
        Button(
            onClick = {
                busy.value = true
                scope.launch {
                    savePreferences(
                        notice = notice,
                        model = model,
                        prefs = prefs,
                        onAlertsSaved = onAlertsSaved,
                        busy = busy,
                    )
                }
            },
            enabled = !busy.value,
            content = { BusyButtonLabel(busy) },
        )
        notice.value?.let { Text(it) }
    }
}
