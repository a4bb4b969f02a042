/*
 * Shows the error passed in, which is separate from state.error, above a button that reruns the
 * search with state.query.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.ActivitySearchErrorButton(
    error: String?,
    state: ActivityPublicationState,
    onSearch: (String) -> Unit,
) {
    PublicationError(error)
    TextButton(onClick = { onSearch(state.query) }) { Text("搜索") }
}
