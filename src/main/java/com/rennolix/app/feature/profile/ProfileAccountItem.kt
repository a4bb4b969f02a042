/*
 * Renders the account card of the profile list as one ProfileGroup. It has up to two optional
 * rows, friend privacy and update check, each followed by a warmLine divider, and ends with a
 * logout row that is always present. Passing null for an optional callback removes both its row
 * and its divider, so the group never ends with a stray divider.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Logout
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.warmLine

@Composable
fun LazyItemScope.ProfileAccountItem(
    onOpenFriendPrivacy: (() -> Unit)?,
    onOpenAppUpdate: (() -> Unit)?,
    onLogout: () -> Unit,
) {
    ProfileGroup {
        // let runs only for a non-null callback, and the same callback becomes the row's click
        // handler.
        onOpenFriendPrivacy?.let {
            ProfileRow(
                title = "好友隐私",
                subtitle = null,
                onClick = it,
                icon = Icons.Outlined.Lock,
            )
            HorizontalDivider(color = warmLine)
        }
        onOpenAppUpdate?.let {
            ProfileRow(
                title = "检查更新",
                subtitle = null,
                onClick = it,
                icon = Icons.Outlined.SystemUpdate,
            )
            HorizontalDivider(color = warmLine)
        }
        ProfileRow(
            title = "退出登录",
            subtitle = null,
            onClick = onLogout,
            icon = Icons.Outlined.Logout,
        )
    }
}
