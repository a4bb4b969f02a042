/*
 * Wraps the notes and feedback rows in a ProfileGroup card, handing both callbacks unchanged to
 * ProfileSupportGroupContent.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** 我的笔记 + 意见反馈分组 */
@Composable
fun LazyItemScope.ProfileBodyNotesItem(
    onOpenNote: (MineNote) -> Unit,
    onOpenFeedback: () -> Unit,
) {
    ProfileGroup {
        ProfileSupportGroupContent(
            onOpenNote = onOpenNote,
            onOpenFeedback = onOpenFeedback,
        )
    }
}
