/*
 * Draws the letter heading for a group of contacts inside a lazy list item.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rennolix.app.core.designsystem.warmInk2

@Composable
internal fun LazyItemScope.ContactsLetterHeader(letter: String) {
    // The small 12sp size, warmInk2 colour and 12dp top gap set the heading apart from the contact
    // rows below it.
    Text(
        text = letter,
        modifier = Modifier.padding(top = 12.dp),
        color = warmInk2,
        fontSize = 12.sp
    )
}
