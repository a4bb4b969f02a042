/*
 * Supplies the back-arrow icon button, which only calls onBack. Its content description is the
 * text screen readers announce.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ProfileEditBackButton(onBack: () -> Unit) {
    return IconButton(onClick = onBack) {
        Icon(imageVector = Icons.Outlined.ArrowBack, contentDescription = "返回")
    }
}
