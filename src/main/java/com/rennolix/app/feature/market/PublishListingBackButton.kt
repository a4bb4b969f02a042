/*
 * Back arrow for the publish screen. The step is read from state when the arrow is tapped, not
 * when it is composed, so the choice follows the latest state, and any step other than 2 calls
 * onDone.
 */
package com.rennolix.app.feature.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun PublishListingBackButton(state: State<PublishListingViewModel.UiState>, publishViewModel: PublishListingViewModel, onDone: () -> Unit) {
	IconButton(
		onClick = {
			// On step 2 go back to step 1 instead of leaving the screen
			if (state.value.step == 2)
				publishViewModel.backToStep1()
			else
				onDone()
		},
		content = {
			Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
		},
	)
}
