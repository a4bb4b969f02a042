/*
 * Composes a MineCard holding the error text in ink2 and a retry button. Each tap on the button
 * calls walletViewModel.refresh().
 */
package com.rennolix.app.feature.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rennolix.app.R
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.feature.profile.MineCard

/**
 * List item showing the load error with a retry action.
 */
internal class WalletErrorItem(
    private val error: String,
    private val walletViewModel: WalletViewModel
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MineCard {
            Text(
                text = error,
                color = ink2
            )
            // The button label comes from the R.string.retry resource, while the error text is
            // shown exactly as passed in.
            TextButton(onClick = { walletViewModel.refresh() }) { Text(stringResource(R.string.retry)) }
        }
    }
}
