/*
 * Shows state.error above a full-width submit button that hands the context's ContentResolver to
 * onSubmit.
 */
package com.rennolix.app.feature.activities

import android.content.ContentResolver
import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.ActivitySubmitButton(
    onSubmit: (ContentResolver) -> Unit,
    state: ActivityPublicationState,
    context: Context,
) {
    PublicationError(state.error)
    // While saving, the button is disabled and shows the in-progress label, so a second tap cannot
    // start another submission.
    Button(
        onClick = { onSubmit(context.contentResolver) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.saving,
    ) {
        Text(if (state.saving) "正在提交…" else "提交活动")
    }
}
