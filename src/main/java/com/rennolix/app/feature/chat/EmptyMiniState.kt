package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.warmInk3

/** One-line hint standing in for an empty part of the contacts list. */
@Composable
internal fun EmptyMiniState(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = 8.dp),
        color = warmInk3,
        fontSize = 12.sp,
        maxLines = 1,
    )
}
