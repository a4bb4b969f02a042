/*
 * Confirms the chosen avatar and is disabled while avatarUploading is true. Its label comes from
 * ProfileEditConfirmLabel using the same state.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
internal fun ProfileEditConfirmAvatarButton(
    onConfirmAvatar: () -> Unit,
    state: ProfileViewModel.UiState,
) {
    return TextButton(
        onClick = onConfirmAvatar,
        enabled = !state.avatarUploading,
    ) {
        ProfileEditConfirmLabel(state)
    }
}
