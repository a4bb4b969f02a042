package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer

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
		val composer = currentComposer
		val option = items[index]
		// Each start group here must be closed by its matching end, innermost first.
		composer.startReplaceGroup(-1179872590)
		val name = option.name
		val selected = option.code in prefs.topics
		composer.startReplaceGroup(-869342725)
		val invalid = composer.changedInstance(prefs) or composer.changedInstance(option)
		var onCheckedChange = composer.rememberedValue()
		// Rebuild the handler when prefs or the option is a new instance, or nothing is
		// remembered yet, so a toggle never acts on a stale option.
		if (invalid or (onCheckedChange === Composer.Companion.Empty)) {
			onCheckedChange = TopicToggle(prefs, option, draftDelegate)
			composer.updateRememberedValue(onCheckedChange)
		}
		composer.endReplaceGroup()
		CheckOption(
			name,
			selected,
			onCheckedChange as Function1<Boolean, Unit>
		)
		composer.endReplaceGroup()
	}
}
