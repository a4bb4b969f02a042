/*
 * Renders the name text field as a lazy list item, storing edits in nameState cut to 80
 * characters, so 95 typed characters keep the first 80.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class NameFieldItem(
    private val nameState: MutableState<String>,
    private val state: State<ActivityPublicationState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The saving flag is passed positionally to PublicationField.
        PublicationField(
            value = nameState.value,
            label = "地点名称",
            onValueChange = { value -> nameState.value = value.take(80) },
            state.value.saving,
        )
    }
}
