/*
 * Renders the follow toggle's text, showing the unfollow wording when the item is already
 * followed.
 */
package com.rennolix.app.feature.industry

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class IndustryFollowLabel(private val item: IndustryItem) {
    @Composable
    operator fun invoke() {
        Text(if (item.following) "取消关注" else "关注")
    }
}
