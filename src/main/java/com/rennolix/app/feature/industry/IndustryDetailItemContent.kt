/*
 * Renders the action column for one industry item inside a lazy list. It shows an optional source
 * link, an action button when canAct holds, an optional activity button, a follow button, an
 * outcomes button outside the NEWS section, and the current notice text. All mutable state comes
 * in as MutableState fields owned by the caller, so clicks write into busy, notice, row and
 * showOutcomes and the caller's recomposition shows the result. The follow click sets busy first,
 * then launches followIndustry in the given scope, which reports back through setter lambdas.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.warmInk2
import kotlinx.coroutines.launch

internal class IndustryDetailItemContent(
    private val item: IndustryItem,
    private val notice: MutableState<String?>,
    private val context: android.content.Context,
    private val busy: MutableState<Boolean>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val model: IndustryViewModel,
    private val id: String,
    private val row: MutableState<IndustryItem?>,
    private val showOutcomes: MutableState<Boolean>,
    private val onActivity: (String) -> Unit,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        p1: androidx.compose.foundation.lazy.LazyItemScope,
    ): Unit {
        // with(p1) makes the lazy item scope the receiver, which the Content extension needs in
        // order to be called.
        with(p1) {
            Content()
        }
    }

    @Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Content(): Unit {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            val sourceUrl = item.sourceUrl
            if (sourceUrl != null && !sourceUrl.isBlank()) {
                // The lambda is keyed on item, so a new item rebuilds it; it reads item.sourceUrl
                // again rather than capturing the local check.
                val visit = remember(notice, context, item) {
                    {
                        val first0 = item.sourceUrl
                        visitDetailSource(context, notice, first0)
                    }
                }
                OutlinedButton(
                    onClick = visit,
                    content = { DetailSourceLabel() },
                )
            }
            if (item.canAct()) {
                val onClick = remember(item, notice, context) {
                    {
                        // The click checks canAct again instead of trusting the check made at
                        // composition; if it now fails, a fixed notice is shown instead of
                        // visiting actionUrl.
                        if (item.canAct()) {
                            visitDetailSource(context, notice, item.actionUrl)
                        } else {
                            setDetailNotice(notice, "办理时间已截止")
                        }
                    }
                }
                Button(onClick = onClick, content = { IndustryActionLabel(item)() })
            }
            // A blank id is turned into null, so the activity button appears only for a non-blank
            // activityPublicId.
            var activityPublicId: String? = item.activityPublicId
            if (activityPublicId == null || activityPublicId.isBlank()) {
                activityPublicId = null
            }
            if (activityPublicId != null) {
                val publicId = activityPublicId
                val onActivityClick = remember(onActivity, publicId) {
                    { onActivity(publicId) }
                }
                Button(
                    onClick = onActivityClick,
                    content = { DetailActivityLabel() },
                )
            }
            // Follow is disabled while busy, so a second launch is blocked until busy is cleared.
            val enabled = isDetailBusy(busy).not()
            // Every captured value is a remember key, so a changed id, row or model rebuilds the
            // lambda instead of leaving it with stale values.
            val refresh = remember(busy, scope, notice, item, model, id, row) {
                { launchDetailAction(scope, busy, notice, item, model, id, row) }
            }
            OutlinedButton(
                onClick = refresh,
                enabled = enabled,
                content = { IndustryFollowLabel(item)() },
            )
            // The outcomes button is hidden for the "NEWS" section. Like follow, it is disabled
            // while busy.
            if (item.section != "NEWS") {
                val enabledOutcomes = isDetailBusy(busy).not()
                // Only showOutcomes is captured, so it is the only key; the click just sets the
                // flag to true and the caller decides what it shows.
                val showClick = remember(showOutcomes) {
                    { setDetailShowOutcomes(showOutcomes, true) }
                }
                OutlinedButton(
                    onClick = showClick,
                    enabled = enabledOutcomes,
                    content = { DetailOutcomesLabel() },
                )
            }
            // A non-null notice is drawn under the buttons in warmInk2, whether it came from a
            // visit, the action check or followIndustry.
            val s2 = detailNotice(notice)
            if (s2 != null) {
                Text(text = s2, color = warmInk2)
            }
        }
    }

    private fun launchDetailAction(
        scope: kotlinx.coroutines.CoroutineScope,
        busy: MutableState<Boolean>,
        notice: MutableState<String?>,
        item: IndustryItem,
        model: IndustryViewModel,
        id: String,
        row: MutableState<IndustryItem?>,
    ): Unit {
        // busy is set before the launch, so the buttons disable on the next recomposition even
        // before the coroutine runs. busy is then cleared by followIndustry.
        setDetailBusy(busy, true)
        // followIndustry gets setter lambdas rather than the states themselves, and each one
        // writes straight into the caller's MutableState.
        scope.launch { followIndustry(model, { busy.value = it }, { notice.value = it }, item, { row.value = it }, id) }
    }
}
