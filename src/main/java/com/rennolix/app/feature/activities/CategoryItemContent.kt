/*
 * Draws the category option at a given index as a text button. Clicking it hands that option, the
 * form-update callback and the showCategories flag to CategoryOptionSelected.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rennolix.app.core.network.ActivityCategoryOption

private class CategoryItemContent(
    private val items: List<ActivityCategoryOption>,
    private val onForm: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
    private val showCategories: MutableState<Boolean>,
    private val state: ActivityPublicationState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        TextButton(
            onClick = {
                CategoryOptionSelected(onForm = onForm, option = option, showCategories = showCategories)
            },
            enabled = !state.saving,
            content = { CategoryOptionLabel(option = option) },
        )
    }
}
