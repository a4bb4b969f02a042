/*
 * The label depends only on avatarUploading. It needs a RowScope, such as a TextButton's content.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProfileEditConfirmLabel(state: ProfileViewModel.UiState) {
    return Text(if (state.avatarUploading) "上传审核中…" else "确认更换")
}
