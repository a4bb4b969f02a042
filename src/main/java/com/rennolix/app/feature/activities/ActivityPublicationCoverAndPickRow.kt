/*
 * Shows an optional cover preview and the buttons to pick or clear it inside a lazy list item.
 * Picking goes through the launcher passed in, so the picked image is handled by whoever
 * registered it. Clearing goes through onForm, which receives a transform of the current form
 * rather than a finished form.
 */
package com.rennolix.app.feature.activities

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rennolix.app.core.designsystem.WarmOrange

@Composable
private fun LazyItemScope.ActivityPublicationCoverAndPickRow(
    form: ActivityPublicationForm,
    state: ActivityPublicationState,
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    onForm: ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit,
) {
    // No preview is drawn while coverUri is null.
    form.coverUri?.let { uri ->
        AsyncImage(model = uri, contentDescription = "海报预览", modifier = Modifier.size(110.dp))
    }

    Row {
        TextButton(
            onClick = {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            },
            enabled = !state.saving,
        ) {
            Text(if (form.coverUri != null) "重新选择海报" else "选择海报（可选）")
        }
        // The remove button appears only once a cover is set, and its copy resets coverUri alone,
        // leaving the other form fields unchanged.
        if (form.coverUri != null) {
            TextButton(onClick = { onForm { it.copy(coverUri = null) } }) {
                Text("移除", color = WarmOrange)
            }
        }
    }
}
