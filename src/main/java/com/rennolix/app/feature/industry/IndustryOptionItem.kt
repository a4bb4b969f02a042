package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class IndustryOptionItem(
	private val items: List<IndustryOption>,
	private val prefs: IndustryPreferences,
	private val draftDelegate: MutableState<IndustryPreferences?>
) : @Composable (LazyItemScope, Int) -> Unit {
	@Composable
	override fun invoke(
		scope: LazyItemScope,
		index: Int
	) {
		val option = items[index]
		val name = option.name
		val selected = option.code in prefs.topics
		// Rebuild the handler when prefs or the option is a new instance, so a toggle never acts
		// on a stale option.
		val onCheckedChange = remember(prefs, option) { TopicToggle(prefs, option, draftDelegate) }
		CheckOption(
			name,
			selected,
			onCheckedChange
		)
	}
}
