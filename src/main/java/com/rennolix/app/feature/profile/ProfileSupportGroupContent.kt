/*
 * Lays out three support rows separated by warmLine dividers, each passing null as its second
 * string. The first two bind MineNote.SUPPORT and MineNote.DISPUTE into lambdas for onOpenNote.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Gavel
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.warmLine

@Composable
internal fun ProfileSupportGroupContent(
    onOpenNote: (MineNote) -> Unit,
    onOpenFeedback: () -> Unit,
) {
    ProfileRow(
        "\u5ba2\u670d\u4e2d\u5fc3",
        null,
        { onOpenNote(MineNote.SUPPORT) },
        Icons.Outlined.SupportAgent,
    )
    HorizontalDivider(color = warmLine)
    ProfileRow(
        "\u4e89\u8bae\u4e0e\u5e2e\u52a9",
        null,
        { onOpenNote(MineNote.DISPUTE) },
        Icons.Outlined.Gavel,
    )
    HorizontalDivider(color = warmLine)
    // Unlike the note rows, feedback goes through its own onOpenFeedback callback rather than a
    // MineNote value.
    ProfileRow(
        "\u610f\u89c1\u53cd\u9988",
        null,
        onOpenFeedback,
        Icons.Outlined.Feedback,
    )
}
