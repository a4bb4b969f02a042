/*
 * Lays out two ProfileRow entries, each given two text strings, a click callback and an outlined
 * icon, with a warmLine divider between them.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.warmLine

@Composable
internal fun ProfileAccountGroupContent(
    onOpenRealname: () -> Unit,
    onOpenNote: (MineNote) -> Unit,
) {
    ProfileRow(
        "\u5b9e\u540d\u8ba4\u8bc1",
        "\u67e5\u770b\u8ba4\u8bc1\u8fdb\u5ea6",
        onOpenRealname,
        Icons.Outlined.VerifiedUser,
    )
    HorizontalDivider(color = warmLine)
    ProfileRow(
        "\u5e38\u7528\u5730\u5740",
        "\u7ba1\u7406\u670d\u52a1\u5730\u5740",
        { onOpenNote(MineNote.ADDRESSES) },
        Icons.Outlined.Place,
    )
}
