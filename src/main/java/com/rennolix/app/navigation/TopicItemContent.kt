/*
 * Draws one topic row of a lazy list as the icon and label of the topic at index, and passes that
 * topic to onTopic on tap. The row that equals selected, compared with ==, gets the soft orange
 * background and action-coloured text. Every other row is transparent with ink text.
 */
package com.rennolix.app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmOrangeSoft

internal class TopicItemContent(
  private val topics: List<AssistantTopic>,
  private val selected: AssistantTopic,
  private val onTopic: (AssistantTopic) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val topic = topics[index]
    // Remembered per onTopic and topic, so each row keeps the same click lambda across
    // recompositions.
    val onClick = remember(onTopic, topic) { { onTopic(topic) } }
    // Clipping comes before background and clickable, so the fill and the click ripple stay inside
    // the rounded corners. Padding comes last, so the whole padded row stays clickable.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(12.dp))
        .background(if (topic == selected) warmOrangeSoft else Color.Transparent)
        .clickable(role = Role.Button, onClick = onClick)
        .padding(8.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      SpaceIcon(topic.icon, topic.tint)
      Text(
        text = topic.label,
        color = if (topic == selected) warmAction else warmInk,
      )
    }
  }
}
