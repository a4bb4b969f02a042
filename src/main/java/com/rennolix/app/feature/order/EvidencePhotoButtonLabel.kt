/*
 * Emits one fixed Text and handles no clicks itself.
 */
package com.rennolix.app.feature.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 待上传照片下方按钮的文案：把这张照片移出表单。 */
@Composable
internal fun EvidencePhotoButtonLabel() {
    Text("移除")
}
