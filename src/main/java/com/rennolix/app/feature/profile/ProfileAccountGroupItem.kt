/*
 * Places the account rows inside one ProfileGroup as a single lazy-list item, passing both
 * callbacks through unchanged.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProfileAccountGroupItem(
    onOpenRealname: () -> Unit,
    onOpenNote: (MineNote) -> Unit,
) {
    ProfileGroup { ProfileAccountGroupContent(onOpenRealname, onOpenNote) }
}
