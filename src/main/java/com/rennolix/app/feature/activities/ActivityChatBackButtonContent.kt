/*
 * Produces a composable back-arrow icon button that runs the supplied callback on tap.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

object ActivityChatBackButtonContent {
    /**
     * Invoking the object directly, as ActivityChatBackButtonContent(onBack), returns content for
     * a slot.
     */
    operator fun invoke(onBack: () -> Unit): @Composable () -> Unit = {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回活动")
        }
    }
}
