/*
 * Draws one tappable city row in a lazy list. The entry at index supplies a code (its key) and a
 * shown name (its value). A tap passes the code to onCityChange and then sets showChoices to
 * false, which closes the choices.
 */
package com.rennolix.app.feature.market

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.rennolix.app.core.designsystem.Spacing

@Composable
fun LazyItemScope.PublishCityItem(items: List<Map.Entry<String, String>>, onCityChange: (String) -> Unit, showChoices: MutableState<Boolean>, index: Int) {
	// index must lie within items, or this lookup throws.
	val entries = items[index]
	val code = entries.key
	val name = entries.value

	Text(
		name,
		modifier = Modifier
			.fillMaxWidth()
			.clickable(
				onClick = {
					onCityChange(code)
					showChoices.value = false
				},
			)
			.padding(vertical = Spacing.M),
	)
}
