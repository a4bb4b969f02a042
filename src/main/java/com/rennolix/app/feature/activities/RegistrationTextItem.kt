/*
 * Edits registrationText and sends each change to onForm as a copy transform on the current form.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.text.take

@Composable
internal fun LazyItemScope.RegistrationTextItem(
    form: ActivityPublicationForm,
    onForm: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
    state: ActivityPublicationState,
) {
    // Text beyond 240 characters is dropped, so typing 300 keeps 240.
    PublicationField(
        value = form.registrationText,
        label = "参加方式（可选）",
        onValueChange = { value -> onForm { it.copy(registrationText = value.take(240)) } },
        readOnly = state.saving,
    )
}
