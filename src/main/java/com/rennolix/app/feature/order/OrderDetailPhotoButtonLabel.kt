package com.rennolix.app.feature.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label of the button that opens the dispute photo at the given index (shown 1-based).
internal class OrderDetailPhotoButtonLabel(
    private val index: Int,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Index is zero-based, so index 0 is labelled as photo 1.
        Text(text = "查看争议照片 ${index + 1}")
    }
}
