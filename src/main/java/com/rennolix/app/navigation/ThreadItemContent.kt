/*
 * Draws one thread row of a lazy list by looking up the thread at index in the captured list. It
 * shows a display title as clickable text of at most two lines and passes that thread to onThread
 * on tap.
 */
package com.rennolix.app.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.network.AgentThreadVo

internal class ThreadItemContent(
  private val threads: List<AgentThreadVo>,
  private val onThread: (AgentThreadVo) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val vo = threads[index]
    // A null, empty or whitespace-only title falls back to the fixed placeholder, so a title of "
    // " shows the placeholder.
    val title = vo.title?.takeIf { it.isNotBlank() } ?: "未命名聊天"
    // Keyed on onThread and vo, so the click lambda is rebuilt only when one of them changes.
    val onClick = remember(onThread, vo) { { onThread(vo) } }
    Text(
      text = title,
      modifier = Modifier
        .fillMaxWidth()
        .clickable(role = Role.Button, onClick = onClick)
        .padding(12.dp),
      color = warmInk,
      overflow = TextOverflow.Ellipsis,
      maxLines = 2,
    )
  }
}
