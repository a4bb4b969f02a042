/*
 * Two Compose screens: one lists the user's published activities and withdraws one after a
 * confirmation dialog, the other shows a place's details. Each collects its view model's state
 * with lifecycle awareness, loads from a LaunchedEffect keyed on an input, and passes state, model
 * and callbacks to content inside a PublicationScaffold.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.rennolix.app.core.network.ActivitySubmission

@Composable
fun ActivityRecordsScreen(
    onBack: () -> Unit,
    onEdit: (String, String) -> Unit,
    onOpen: (String) -> Unit,
    onChanged: () -> Unit,
    model: ActivityRecordsViewModel = hiltViewModel(),
    key: Long = 0
) {
    val records = model.state.collectAsStateWithLifecycle()
    val state by records
    // Shared with the content, which sets it to open the dialog; both buttons clear it first.
    val pending = remember { mutableStateOf<ActivitySubmission?>(null) }
    var confirmation by pending
    // Passing a new key reloads the records.
    LaunchedEffect(key) { model.load() }
    // Calls onChanged each time the change count moves to a new positive value; the initial zero
    // does nothing.
    LaunchedEffect(state.changes) { if (state.changes > 0) onChanged() }
    confirmation?.let { submission ->
        AlertDialog(onDismissRequest = { confirmation = null }, title = { Text("撤回已发布活动") }, text = { Text("撤回后活动将不再展示") }, confirmButton = { TextButton(onClick = { confirmation = null; model.withdraw(submission) }) { Text("撤回") } }, dismissButton = { TextButton(onClick = { confirmation = null }) { Text("取消") } })
    }
    PublicationScaffold("我发布的", onBack) { ActivityRecordsContent(it, model, records, onOpen, onEdit, pending) }
}

/**
 * Any other status, including an empty one, shows as under review.
 */
fun activityPublicationStatus(status: String) = when (status) { "APPROVED" -> "已发布"; "OFFLINE" -> "已撤回"; "REJECTED" -> "审核未通过"; else -> "审核中" }

@Composable
fun ActivityPlaceDetailScreen(
    id: String,
    onBack: () -> Unit,
    onOpenActivity: (String) -> Unit,
    model: ActivityPlaceDetailViewModel = hiltViewModel()
) {
    val placeState = model.state.collectAsStateWithLifecycle()
    val state by placeState
    val uriHandler = LocalUriHandler.current
    LaunchedEffect(id) { model.load(id) }
    val place = state.place
    // The title falls back to a fixed label until the place has loaded.
    PublicationScaffold(place?.name ?: "活动地点", onBack) { ActivityPlaceDetailNavigatingContent(id, placeState, model, uriHandler, onOpenActivity, it) }
}
