/*
 * Edits sourceUrl and sends each change to onForm as a copy transform applied to the latest form.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.text.take

@Composable
internal fun LazyItemScope.SourceUrlItem(
    form: ActivityPublicationForm,
    onForm: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
    state: ActivityPublicationState,
) {
    // The field is read-only while saving, and input over 512 characters is truncated rather than
    // refused.
    PublicationField(
        value = form.sourceUrl,
        label = "活动原帖或官方公告（可选）",
        onValueChange = { value -> onForm { it.copy(sourceUrl = value.take(512)) } },
        readOnly = state.saving,
    )
}
