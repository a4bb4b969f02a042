package com.rennolix.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

// Loading card while the profile is first loading, an error card with retry, otherwise the profile card.
@Composable
internal fun LazyItemScope.ProfileCardItem(
    state: ProfileViewModel.UiState,
    onOpenProfile: () -> Unit,
    onRetry: () -> Unit,
) {
    when {
        // The spinner shows only before the first load; a reload after the profile is ready keeps
        // the card.
        state.profileLoading && !state.profileReady -> MineCard(
            content = { CircularProgressIndicator() },
        )

        // Checked after loading, so an error during the first load still shows the spinner.
        state.profileError != null -> MineCard { ProfileErrorContent(state, onRetry) }
        else -> ProfileCard(state, onOpenProfile)
    }
}
