/*
 * Shows the friend-request privacy switches, one per FriendPrivacyOption, and keeps the view model
 * as the only holder of their values. State is collected from the view model, and refresh runs on
 * every ON_RESUME. Until settings exist, the screen shows a spinner, or the error text with a
 * retry button. Once loaded, each row reads its flag from the settings and sends taps to
 * model.set. Rows are disabled while the state reports busy.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine

/** 好友隐私“是否允许被如下方式加好友”：逐项一开关，点击整行与开关等效。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendPrivacyScreen(
    onBack: () -> Unit,
    model: FriendPrivacyViewModel = hiltViewModel(),
) {
    // Collection is lifecycle-aware, so updates stop when the screen is below STARTED; each new
    // state recomposes the whole screen.
    val state by model.state.collectAsStateWithLifecycle()
    // 每次 ON_RESUME 时刷新一次。
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refresh() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("搜索与加好友") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                    titleContentColor = warmInk,
                ),
            )
        },
        containerColor = warmBase,
    ) { padding ->
        val settings = state.settings
        // Null settings covers both states where nothing has loaded. If error is set, it shows the
        // message with a retry button; if error is null, it shows the spinner. For example,
        // settings null with error "network" shows that text and retry.
        if (settings == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                state.error?.let {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(it, style = RennolixType.body, color = warmInk2)
                        // Retry calls the same refresh that ON_RESUME triggers, so a failed first
                        // load can be retried without leaving the screen.
                        TextButton(onClick = model::refresh) { Text("重试") }
                    }
                } ?: CircularProgressIndicator(color = warmIndigo)
            }
        } else {
            // Padding is applied twice: first the Scaffold insets so content clears the top bar,
            // then the page margin Spacing.l inside them.
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(Spacing.l),
                verticalArrangement = Arrangement.spacedBy(Spacing.s),
            ) {
                Text(
                    "允许别人通过以下方式向我发送好友申请",
                    style = RennolixType.caption,
                    color = warmInk2,
                )
                // Row order follows the declaration order of FriendPrivacyOption.entries. A
                // divider goes before every row except the first, so three options give two
                // dividers.
                ProfileGroup {
                    FriendPrivacyOption.entries.forEachIndexed { index, option ->
                        if (index > 0) HorizontalDivider(color = warmLine)
                        // The checked value comes from the loaded settings, not local UI state. A
                        // tap changes the switch only after the view model publishes new settings.
                        val checked = option.value(settings)
                        // The whole row is the toggleable target with Role.Switch, so
                        // accessibility services announce one switch per row. onValueChange
                        // receives the opposite of checked, and that value is passed to model.set
                        // with this option.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .toggleable(
                                    value = checked,
                                    enabled = !state.busy,
                                    role = Role.Switch,
                                    onValueChange = { model.set(option, it) },
                                )
                                .padding(horizontal = Spacing.m, vertical = Spacing.s),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(option.label, style = RennolixType.body, color = warmInk)
                            // This uses the same busy check as the row, so the switch and its row
                            // grey out and re-enable together.
                            Switch(
                                checked = checked,
                                onCheckedChange = null, // 由整行 toggleable 承接点击
                                enabled = !state.busy,
                                colors = SwitchDefaults.colors(
                                    checkedTrackColor = warmIndigo,
                                ),
                            )
                        }
                    }
                }
                // When settings are already loaded, an error appears below the list rather than
                // replacing it, so the current values stay visible.
                state.error?.let { Text(it, style = RennolixType.caption, color = warmInk2) }
            }
        }
    }
}
