/*
 * Draws the header and the input bar of an assistant chat screen in Jetpack Compose, plus the
 * round assistant badge that the header shows. AgentChatTopBar and AgentChatComposer take their
 * text, send permission and listening status as parameters and report every user action through
 * callbacks, so the calling screen owns the conversation state. Each keeps only small local UI
 * state, such as whether a dropdown menu is open and, in the composer, whether the voice button
 * has reported that it is listening. Voice results go through the same onValueChange and onSend
 * callbacks that typing and the send button use, so the caller handles a single input path.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.BusinessCenter
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine

/**
 * Fallback tint and background pair for any assistant name that AssistantIcon does not match
 * explicitly.
 */
private val assistantPurple = Color(0xFF4E51BC)
private val assistantWash = Color(0xFFE9EAFF)

/**
 * Shared by the composer's "+" menu; picking one replaces the whole input rather than appending to
 * it.
 */
internal val agentSuggestions = listOf("周末想找个徒步搭子", "想约一位南京跟拍摄影师", "需要有人陪我去医院")

/**
 * Picks the icon, tint and background circle by exact string match on the assistant name, so a
 * renamed or unknown assistant silently gets the purple default. Size comes from the caller's
 * modifier.
 */
@Composable
fun AssistantIcon(name: String, modifier: Modifier = Modifier) {
    // Destructures the Triple, so each branch must supply the icon, foreground tint and background
    // wash in that order.
    val (icon, tint, wash) = when (name) {
        "活动搭子" -> Triple(Icons.Outlined.CalendarToday, Color(0xFF38734E), Color(0xFFE8F3EA))
        "商机助手" -> Triple(Icons.Outlined.BusinessCenter, Color(0xFF785B2C), Color(0xFFF8EFD9))
        else -> Triple(Icons.Outlined.AutoAwesome, assistantPurple, assistantWash)
    }
    // The background is applied to the incoming modifier, so a size set by the caller also sizes
    // the circle, for example 42.dp in the top bar.
    Box(modifier.background(wash, CircleShape), contentAlignment = Alignment.Center) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(23.dp), tint = tint)
    }
}

/**
 * Layers three groups in one Box instead of a Row, so the centred badge stays truly centred
 * however wide the left and right groups are.
 */
@Composable
fun AgentChatTopBar(
    assistantName: String,
    onBack: () -> Unit,
    onOpenPersonalSpace: () -> Unit,
    onOpenPublish: () -> Unit,
    onNewChat: () -> Unit,
) {
    // Lives only while this bar stays in composition; closing the menu by picking an item or
    // tapping outside both reset it to false.
    var optionsOpen by remember { mutableStateOf(false) }
    Box(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            Modifier.align(Alignment.TopStart),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            AgentNavigationButton(Icons.AutoMirrored.Filled.ArrowBack, "返回", onBack)
            AgentNavigationButton(Icons.Outlined.Menu, "打开个人空间", onOpenPersonalSpace)
        }

        // The assistant badge and a pill-shaped name label, stacked with 4.dp between them.
        Column(
            Modifier
                .align(Alignment.TopCenter)
                .padding(top = 2.dp, bottom = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            AssistantIcon(assistantName, Modifier.size(42.dp))
            Text(
                assistantName,
                Modifier
                    .background(warmCard, CircleShape)
                    .border(1.dp, warmLine, CircleShape)
                    .padding(horizontal = 10.dp, vertical = 3.dp),
                color = warmInk,
                style = RennolixType.caption.copy(fontWeight = FontWeight.SemiBold),
            )
        }

        // The whole right-hand group shares one pill background and border, so the overflow button
        // and the new-chat button look like a single control.
        Row(
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 2.dp)
                .background(warmCard, CircleShape)
                .border(1.dp, warmLine, CircleShape),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The Box anchors the DropdownMenu to the overflow button so the menu opens next to
            // it.
            Box {
                IconButton(onClick = { optionsOpen = true }, modifier = Modifier.size(44.dp)) {
                    Icon(Icons.Outlined.MoreVert, contentDescription = "更多", tint = warmInk)
                }
                DropdownMenu(expanded = optionsOpen, onDismissRequest = { optionsOpen = false }) {
                    DropdownMenuItem(
                        text = { Text("发布职位") },
                        onClick = {
                            optionsOpen = false
                            onOpenPublish()
                        },
                        leadingIcon = { Icon(Icons.Outlined.WorkOutline, null, tint = warmAction) },
                    )
                }
            }
            // Calls onNewChat directly, with no confirmation step in this bar.
            IconButton(onClick = onNewChat, modifier = Modifier.size(44.dp)) {
                Icon(Icons.Outlined.ChatBubbleOutline, contentDescription = "新建助手会话", tint = warmInk)
            }
        }
    }
}

/**
 * A 44.dp touch target that draws a smaller 38.dp outlined circle inside it, so the visible button
 * is smaller than its tap area.
 */
@Composable
private fun AgentNavigationButton(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, modifier = Modifier.size(44.dp)) {
        Box(
            Modifier
                .size(38.dp)
                .background(warmCard, CircleShape)
                .border(1.dp, warmLine, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = description, modifier = Modifier.size(19.dp), tint = warmInk)
        }
    }
}

/**
 * Stateless toward the text: the field shows input and every change, whether typed, picked from a
 * suggestion or produced by voice, goes through onValueChange. maxLines limits how tall the field
 * grows before it scrolls.
 */
@Composable
fun AgentChatComposer(
    assistantName: String,
    input: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    canSend: Boolean,
    isListening: Boolean,
    onPickAttachments: () -> Unit,
    canAttach: Boolean,
    focusRequester: FocusRequester,
    maxLines: Int,
    onVoiceMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Whether the "+" menu is open.
    var extrasOpen by remember { mutableStateOf(false) }
    // Fed only by VoiceMicButton's onListeningChange and read only by the placeholder. The
    // isListening parameter, not this value, makes the field read-only and disables the buttons.
    var listening by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(27.dp)
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(warmCard, shape)
            .border(1.dp, warmLine, shape)
            .padding(horizontal = 3.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            // Disabled while isListening is true, so the input cannot be replaced through a
            // suggestion during voice capture.
            IconButton(
                onClick = { extrasOpen = true },
                modifier = Modifier.size(42.dp),
                enabled = !isListening,
            ) {
                Icon(Icons.Outlined.Add, contentDescription = "更多功能", tint = warmInk2)
            }
            DropdownMenu(expanded = extrasOpen, onDismissRequest = { extrasOpen = false }) {
                agentSuggestions.forEach { suggestion ->
                    DropdownMenuItem(
                        text = { Text(suggestion) },
                        onClick = {
                            extrasOpen = false
                            onValueChange(suggestion)
                            focusRequester.requestFocus()
                        },
                    )
                }
                // Always listed but disabled when canAttach is false; its label changes with
                // canAttach so the disabled state has a visible reason.
                DropdownMenuItem(
                    text = { Text(if (canAttach) "添加图片或文件" else "暂无可添加的附件") },
                    onClick = {
                        extrasOpen = false
                        onPickAttachments()
                    },
                    leadingIcon = { Icon(Icons.Outlined.AttachFile, null, tint = warmAction) },
                    enabled = canAttach,
                )
            }
        }

        // weight(1f) lets the field take the space left over by the fixed-size buttons around it.
        BasicTextField(
            value = input,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .padding(vertical = 8.dp),
            readOnly = isListening,
            textStyle = RennolixType.body.copy(color = warmInk),
            singleLine = false,
            maxLines = maxLines,
            cursorBrush = androidx.compose.ui.graphics.SolidColor(warmAction),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder shows only when input is empty, so a suggestion or a voice
                    // fill hides it immediately.
                    if (input.isEmpty()) {
                        Text(
                            if (listening) "正在听…" else "发消息给$assistantName",
                            color = warmInk2,
                            style = RennolixType.body,
                        )
                    }
                    innerTextField()
                }
            },
        )

        // While the caller reports listening, a disabled mic icon takes the place of
        // VoiceMicButton, so the layout keeps the same width.
        if (isListening) {
            IconButton(onClick = {}, modifier = Modifier.size(44.dp), enabled = false) {
                Icon(Icons.Outlined.Mic, contentDescription = null, tint = warmInk2)
            }
        } else {
            // prefix is a lambda so the button reads the input at the moment it asks for it,
            // not the value captured at composition.
            VoiceMicButton(
                prefix = { input },
                onEffect = { effect ->
                    when (effect) {
                        is VoiceEffect.Fill -> onValueChange(effect.text)
                        is VoiceEffect.Send -> {
                            // Writes the recognised text first and then sends, so onSend runs
                            // after the caller has received the new text through onValueChange.
                            onValueChange(effect.text)
                            onSend()
                        }
                        // A voice result with no text leaves the input unchanged and reports a
                        // fixed retry prompt through onVoiceMessage.
                        VoiceEffect.Empty -> onVoiceMessage("没有听清，请再说一次")
                    }
                },
                onMessage = onVoiceMessage,
                onListeningChange = { listening = it },
                color = warmInk2,
                iconSize = 21.dp,
                buttonSize = 44.dp,
            )
        }

        // canSend comes from the caller; this composer does not check input itself, so an empty
        // input can be sent if the caller allows it.
        IconButton(onClick = onSend, modifier = Modifier.size(44.dp), enabled = canSend) {
            Icon(
                Icons.Outlined.ArrowUpward,
                contentDescription = "发送",
                modifier = Modifier
                    .size(35.dp)
                    .background(if (canSend) warmAction else warmAction.copy(alpha = 0.46f), CircleShape)
                    .padding(7.dp),
                tint = warmCard,
            )
        }
    }
}
