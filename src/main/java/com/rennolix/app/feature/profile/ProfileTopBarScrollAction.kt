/*
 * Icon button that launches, in the passed scope, an animated scroll of listState to its last
 * item.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Top bar action that scrolls the list down to its last item.
@Composable
internal fun RowScope.ProfileTopBarScrollAction(
    scope: CoroutineScope,
    listState: LazyListState,
) {
    IconButton(
        onClick = { scope.launch { scrollToLastItem(listState) } },
        content = { Icon(Icons.Outlined.KeyboardArrowDown, contentDescription = null) },
    )
}
