package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class IndustryOptionItem(
	private val items: List<IndustryOption>,
	private val prefs: IndustryPreferences,
	private val draftDelegate: MutableState<Set<String>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
	override fun invoke(
		scope: LazyItemScope,
		index: Int,
		composer: Composer,
		changed: Int
	) {
		run {
			sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
			// Change bits: 4/2 mark the scope as changed/unchanged, 32/16 the index
			var dirty = changed
			if ((changed and 0x6) == 0) {
				dirty = (if (composer.changed(scope)) 4 else 2) or changed
			}
			if ((changed and 0x30) == 0) {
				dirty = dirty or (if (composer.changed(index)) 32 else 16)
			}
			// Skip only when the masked bits read 0x92 (scope and index both marked unchanged,
			// lowest bit clear) and the composer allows skipping.
			if ((dirty and 0x93) == 0x92 && composer.skipping) {
				composer.skipToGroupEnd()
			} else {
				if (isTraceInProgress()) {
					traceEventStart(
						-632812321,
						dirty,
						-1,
						"androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
					)
				}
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
					onCheckedChange = TopicToggleHandler(prefs, option, draftDelegate)
					composer.updateRememberedValue(onCheckedChange)
				}
				composer.endReplaceGroup()
				CheckOption(
					name,
					selected,
					onCheckedChange as Function1<Boolean, Unit>,
					composer,
					0
				)
				composer.endReplaceGroup()
				if (isTraceInProgress()) {
					traceEventEnd()
				}
			}
		}
	}
}
