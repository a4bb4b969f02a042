package com.rennolix.app.feature.market

import android.content.ContentResolver
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2

/**
 * 服务封面选择：用系统照片选择器挑一张图，交给 [onSelect]；已有封面时可移除。
 * While [uploading] the buttons give way to a progress note; [enabled] false blocks both actions.
 */
@Composable
fun ListingCoverPicker(
    hasCover: Boolean,
    uploading: Boolean,
    enabled: Boolean,
    onSelect: (ContentResolver, Uri) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val resolver = LocalContext.current.contentResolver
    // A cancelled pick returns null and changes nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) onSelect(resolver, uri)
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            if (hasCover) "封面：已上传" else "封面：未设置",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        if (uploading) {
            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
            Text("封面上传中…", style = MaterialTheme.typography.bodySmall, color = ink2)
        } else {
            if (hasCover) {
                TextButton(onClick = onClear, enabled = enabled) { Text("移除封面") }
            }
            OutlinedButton(
                onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                enabled = enabled,
            ) {
                Text(if (hasCover) "更换封面" else "选择封面")
            }
        }
    }
}
