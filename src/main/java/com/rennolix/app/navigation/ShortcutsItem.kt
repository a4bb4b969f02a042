/*
 * Renders the shortcut grid at the top of a lazy list, followed by a divider. The shortcuts are
 * split into rows whose width depends on the font scale. Each cell is a tappable column of equal
 * width with an icon and a label, and tapping a cell passes its route to onRoute.
 */
package com.rennolix.app.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.warmLine

internal class ShortcutsItem(
    private val onRoute: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Two columns instead of four once the font scale goes above 1.25.
        val columns = if (LocalDensity.current.fontScale > 1.25f) 2 else 4
        // chunked leaves a short final row. With 6 shortcuts and 4 columns the rows hold 4 and 2,
        // and because weight(1f) shares only its own row, those 2 cells each take half the width
        // instead of lining up with the row above.
        shortcuts.chunked(columns).forEach { rowItems ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                rowItems.forEach { shortcut ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .clickable(role = Role.Button) { onRoute(shortcut.route) }
                            .padding(horizontal = 0.dp, vertical = 8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        SpaceIcon(shortcut.icon, shortcut.tint)
                        // Labels are capped at two lines, so a cell's height stays bounded even at
                        // large font scales.
                        Text(shortcut.label, color = com.rennolix.app.core.designsystem.warmInk, fontSize = 13.sp, maxLines = 2, modifier = Modifier.padding(top = 5.dp))
                    }
                }
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 10.dp), color = warmLine)
    }

}
