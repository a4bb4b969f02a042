/*
 * Shows the form's detail text as a multiline field, and each edit reaches onForm as a copy
 * transform.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.text.take

@Composable
internal fun LazyItemScope.DetailItem(
    form: ActivityPublicationForm,
    onForm: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
    state: ActivityPublicationState,
) {
    // Longer input is truncated, not refused, so a 1,500-character paste keeps the first 1,200.
    PublicationField(
        value = form.detail,
        label = "活动说明（可选）",
        onValueChange = { value -> onForm { it.copy(detail = value.take(1_200)) } },
        readOnly = state.saving,
        multiline = true,
    )
}
