/*
 * Renders an eye icon tinted warmIndigo that mirrors a shared balance-visibility flag. It only
 * reads that MutableState, so whichever code holds the state changes it.
 */
package com.rennolix.app.feature.wallet

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rennolix.app.core.designsystem.warmIndigo

/**
 * Icon that toggles between showing and hiding the balance.
 */
internal class WalletBalanceToggleIcon(
    private val balanceVisible: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading balanceVisible.value here recomposes the icon whenever the flag changes. True
        // selects Visibility and the first description, and false selects VisibilityOff and the
        // second.
        Icon(
            imageVector = if (balanceVisible.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff,
            contentDescription = if (balanceVisible.value) "\u9690\u85cf\u4f59\u989d" else "\u663e\u793a\u4f59\u989d",
            tint = warmIndigo
        )
    }
}
