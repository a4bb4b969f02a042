/*
 * Edits registrationUrl and sends each change to onForm as a copy transform, with no URL format
 * check here.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.text.take

@Composable
internal fun LazyItemScope.RegistrationUrlItem(
    form: ActivityPublicationForm,
    onForm: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
    state: ActivityPublicationState,
) {
    // Input is cut to 512 characters, so 600 becomes 512.
    PublicationField(
        value = form.registrationUrl,
        label = "报名链接（可选）",
        onValueChange = { value -> onForm { it.copy(registrationUrl = value.take(512)) } },
        readOnly = state.saving,
    )
}
