/*
 * Submit button label chosen from state: it shows the in-progress text while submitting is true
 * and the submit text otherwise.
 */
package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
fun RowScope.PublishListingSubmitLabel(state: State<PublishListingViewModel.UiState>) {
	Text(
		if (state.value.submitting) "正在提交…" else "提交发布",
	)
}
