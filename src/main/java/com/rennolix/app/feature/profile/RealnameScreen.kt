/*
 * Shows the real-name verification screen and connects it to RealnameViewModel. The outer
 * composable collects the model's state in a lifecycle-aware way, hands it the current Activity,
 * and forwards field edits and the submit action to the model. RealnameBody holds no state of its
 * own and draws everything from RealnameUiState, so it can be rendered with any state and
 * callbacks. A finished phase shows a completion message with a back button, and every other phase
 * shows the input form.
 */
package com.rennolix.app.feature.profile

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.RennolixButton

@Composable
fun RealnameScreen(onBack: () -> Unit, model: RealnameViewModel = hiltViewModel()) {
    val state by model.state.collectAsStateWithLifecycle()
    // The safe cast gives null when the composition's context is not an Activity, and that null is
    // passed on to both attach and start.
    val activity = LocalContext.current as? Activity
    // Keyed on activity, so attach runs again only when the Activity instance changes, not on
    // every recomposition.
    LaunchedEffect(activity) { model.attach(activity) }
    RealnameBody(
        state = state,
        onNameChange = model::onNameChange,
        onIdCardChange = model::onIdCardChange,
        onSubmit = { model.start(activity) },
        onDone = onBack,
    )
}

@Composable
fun RealnameBody(
    state: RealnameUiState,
    onNameChange: (String) -> Unit,
    onIdCardChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth().padding(16.dp)) {
        Text("实名认证", style = MaterialTheme.typography.titleLarge)
        when (state.phase) {
            // Done and Verified share one completion view, and every other phase falls through to
            // the form.
            RealnamePhase.Done, RealnamePhase.Verified -> {
                Text("已完成实名认证", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 12.dp))
                RennolixButton("返回", onDone, Modifier.padding(top = 12.dp))
            }
            else -> {
                Text("用于确认接单人与本人一致。认证由阿里云完成。我们不保存你的姓名和身份证号。", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 8.dp))
                OutlinedTextField(state.name, onNameChange, label = { Text("真实姓名") }, singleLine = true, modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
                OutlinedTextField(state.idCard, onIdCardChange, label = { Text("身份证号") }, singleLine = true, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
                state.message?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                // The label and the enabled flag both follow state.submitting.
                RennolixButton(
                    text = if (state.submitting) "提交中…" else "开始认证",
                    onClick = onSubmit,
                    enabled = !state.submitting,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
        }
    }
}
