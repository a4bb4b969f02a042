/*
 * Composer helpers for the activity chat that update shared MutableState holders for the draft,
 * its mention ranges and the sticker panel. updateDraft filters each edit. insertMention writes an
 * @ token, shifts the existing mention ranges and then returns focus to the composer through
 * focusComposer.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.rennolix.app.core.network.ActivityChatMention
import com.rennolix.app.core.network.ActivityChatParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * 输入框的草稿、提及与焦点操作，供按状态持有者绑定的回调类（DraftChangeHandler、MentionInsertAction、
 * QuoteAction）使用；规则与 ActivityChatScreen 内的同名局部函数一致。
 */

/** 超长文本只在仅改选区 / 输入法组合时放行；提及按旧草稿与新草稿的差异平移。 */
internal fun updateDraft(
    draft: MutableState<TextFieldValue>,
    mentions: MutableState<List<ActivityChatMention>>,
    value: TextFieldValue,
) {
    // An edit past the limit is dropped, leaving draft and mentions untouched. A value with
    // identical text still passes, so cursor moves work on an overlong draft.
    if (value.text.length <= ACTIVITY_CHAT_TEXT_LIMIT || value.text == draft.value.text) {
        // Runs before the draft is replaced because the old draft.value is the base of the diff.
        mentions.value = updateActivityChatMentions(draft.value, value, mentions.value)
        draft.value = value
    }
}

/** 先收起表情面板，再聚焦输入框并弹出键盘。 */
internal fun focusComposer(
    composerFocus: FocusRequester,
    keyboard: SoftwareKeyboardController?,
    stickersOpen: MutableState<Boolean>,
) {
    stickersOpen.value = false
    composerFocus.requestFocus()
    keyboard?.show()
}

/** 用 @ 提及替换正在输入的 @ 查询（replaceQuery）或当前选区。 */
internal fun insertMention(
    query: ActivityChatMentionQuery?,
    scope: CoroutineScope,
    draft: MutableState<TextFieldValue>,
    snackbar: SnackbarHostState,
    mentions: MutableState<List<ActivityChatMention>>,
    composerFocus: FocusRequester,
    keyboard: SoftwareKeyboardController?,
    stickersOpen: MutableState<Boolean>,
    participant: ActivityChatParticipant,
    replaceQuery: Boolean,
) {
    val current = draft.value
    // With replaceQuery, the range runs from the query's @ to the cursor; for example, hi @al has
    // start 3 and cursor 6. A null query aborts with no change.
    val start = if (replaceQuery) query?.start ?: return else current.selection.min
    val end = if (replaceQuery) current.selection.start else current.selection.max
    val token = "@${participant.nickname}"
    val inserted = "$token "
    val text = current.text.replaceRange(start, end, inserted).toString()
    if (text.length > ACTIVITY_CHAT_TEXT_LIMIT) {
        scope.launch { showChatSnackbar(snackbar, "单条消息最多 500 个字符") }
        return
    }
    // Delta is the inserted length minus the replaced length, so it is +4 when 3 characters become
    // 7. Both limit checks return before any state is written.
    val shifted = replaceActivityChatMentions(mentions.value, start, end, inserted.length - (end - start))
    if (shifted.size >= ACTIVITY_CHAT_MENTION_LIMIT) {
        scope.launch { showChatSnackbar(snackbar, "单条消息最多提及 20 次") }
        return
    }
    mentions.value = shifted + ActivityChatMention(participant.userId, start, start + token.length)
    draft.value = TextFieldValue(text, TextRange(start + inserted.length))
    focusComposer(composerFocus, keyboard, stickersOpen)
}
