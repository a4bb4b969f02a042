/*
 * Renders the address text field as a lazy list item: edits are written into addressState and the
 * current saving flag is passed through to PublicationField.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class AddressFieldItem(
    private val addressState: MutableState<String>,
    private val state: State<ActivityPublicationState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PublicationField(
            value = addressState.value,
            label = "公开详细地址",
            onValueChange = { value -> addressState.value = value.take(117) },
            state.value.saving,
        )
    }
}
