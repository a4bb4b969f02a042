/*
 * Binds state.query to a field and passes each raw edit to onSearch unchanged, bypassing the form
 * and any length cap.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.SearchItem(
    state: ActivityPublicationState,
    onSearch: (String) -> Unit,
) {
    PublicationField(
        value = state.query,
        label = "搜索有伴地点",
        onValueChange = onSearch,
        readOnly = state.saving,
    )
}
