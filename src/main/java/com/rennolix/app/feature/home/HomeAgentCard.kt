/*
 * Draws the home assistant in its two forms: a compact entry row that calls `onOpen`, and the open
 * card used while editing. The open card keeps no state of its own. It reads `text`, `showCard`
 * and `scene` from the shared `HomeDraftState` and writes typing back through `draft.edit`, so
 * whoever owns the draft decides what is shown. Searching from the keyboard and from the icon both
 * call `onSearch`. The action buttons and the close icon pass their taps straight to the caller's
 * callbacks.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.WarmInk
import com.rennolix.app.core.designsystem.WarmInk2
import com.rennolix.app.core.designsystem.WarmInk3
import com.rennolix.app.core.designsystem.WarmOrange
import com.rennolix.app.core.designsystem.warmCard

/**
 * Both the entry and the open card use this shape, so switching between them keeps the same
 * outline.
 */
private val AgentShape = RoundedCornerShape(18.dp)

/** 编辑器收起时的助手入口：点一下直接进入助手对话。 */
@Composable
internal fun HomeAssistantEntry(onOpen: () -> Unit) {
    // The order of modifiers matters here. The first padding is outer margin and lies outside the
    // card. `clickable` comes after `warmCard`, so the whole card, including its inner padding, is
    // the touch target.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .warmCard(AgentShape)
            .clickable(role = Role.Button, onClick = onOpen)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description because the text beside it carries the meaning for screen
        // readers.
        Icon(Icons.Outlined.AutoAwesome, contentDescription = null, tint = WarmOrange, modifier = Modifier.size(22.dp))
        // `weight(1f)` gives the text all leftover width, which keeps the arrow at the end of the
        // row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("有事问助手", color = WarmInk, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text("说说要办的事，帮你发需求、找活动、接任务", color = WarmInk2, fontSize = 12.sp)
        }
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, contentDescription = null, tint = WarmInk3)
    }
}

/**
 * 编辑器打开时的助手卡：输入框（可按住说话）与搜索；草稿够长或选了场景时给出动作卡
 * （发需求、雇人、推荐任务、找任务），可收起而不改动原话。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AgentCard(
    draft: HomeDraftState,
    city: String,
    onPublish: () -> Unit,
    onHire: () -> Unit,
    onRecommend: () -> Unit,
    onFindTasks: () -> Unit,
    onClose: () -> Unit,
    onSearch: () -> Unit,
    onVoiceMessage: (String) -> Unit,
    focusRequester: FocusRequester,
) {
    // The editor takes focus as it opens, so typing can start at once.
    LaunchedEffect(focusRequester) { focusRequester.requestFocus() }
    // The 16dp padding is margin outside the card, and the 14dp padding is space inside it.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .warmCard(AgentShape)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A blank city drops the place from the prompt. For example, "" or " " gives the generic
        // line, while "杭州" gives "在杭州，告诉助手你想做什么".
        Text(
            if (city.isBlank()) "告诉助手你想做什么" else "在$city，告诉助手你想做什么",
            color = WarmInk,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The field shows `draft.text`, so typed text appears only once `draft.edit` has
            // updated the draft. The keyboard's Search key and the search icon both call
            // `onSearch`.
            OutlinedTextField(
                value = draft.text,
                onValueChange = draft::edit,
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                placeholder = { Text("例如：周末找人帮忙搬家") },
                maxLines = 4,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            )
            // The voice button works on the same draft, so dictated text lands in the same text
            // that the field shows.
            HomeVoiceMicButton(homeDraft = draft, onMessage = onVoiceMessage)
            IconButton(onClick = onSearch) { Icon(Icons.Outlined.Search, contentDescription = "搜索", tint = WarmInk) }
        }
        // The action panel appears only when the draft says so. Its scene title and colours come
        // from `draft.scene` when that is set.
        if (draft.showCard) {
            val scene = draft.scene
            // A null scene theme is passed through to `sceneTheme`. The background uses
            // `colors.first()`, so any theme returned must hold at least one colour, or `first()`
            // throws.
            val theme = sceneTheme(scene?.theme)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(theme.colors.first())
                    .padding(start = 12.dp, top = 4.dp, bottom = 8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A title is used only when a scene is set and its title is not blank.
                    // Otherwise the generic heading is shown.
                    Text(
                        scene?.title?.takeIf { it.isNotBlank() } ?: "助手可以帮你",
                        modifier = Modifier.weight(1f),
                        color = theme.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Closing only calls `onClose`; this card does not change `draft.text` here.
                    IconButton(onClick = onClose) { Icon(Icons.Outlined.Close, contentDescription = "收起", tint = WarmInk3) }
                }
                // FlowRow wraps the four buttons onto a new line when they do not fit the width.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = onPublish) { Text("发需求", color = WarmInk) }
                    TextButton(onClick = onHire) { Text("雇人帮忙", color = WarmInk) }
                    TextButton(onClick = onRecommend) { Text("推荐任务", color = WarmInk) }
                    TextButton(onClick = onFindTasks) { Text("找任务", color = WarmInk) }
                }
            }
        }
    }
}
