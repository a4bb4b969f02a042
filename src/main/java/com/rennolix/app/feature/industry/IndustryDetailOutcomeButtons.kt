/*
 * Renders one text button per entry of industryOutcomes, destructured as a value and a label.
 * Tapping a button hides the outcome list, sets busy, then in the given scope posts that value for
 * id through model.api.outcome.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun IndustryDetailOutcomeButtons(
    showOutcomes: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    notice: MutableState<String?>,
    model: IndustryViewModel,
    id: String
) {
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Each button captures its own v and label, so the request and the confirmation always
        // name the same outcome.
        industryOutcomes.forEach { (v, label) ->
            TextButton(onClick = {
                showOutcomes.value = false
                busy.value = true
                scope.launch {
                    // The success notice is set only after checked() returns, so if it throws, any
                    // message comes from the callback given to attempt.
                    attempt({ notice.value = it }) {
                        model.api.outcome(id, mapOf("type" to v)).checked()
                        notice.value = "已记录 · $label"
                    }
                    // This sits outside the attempt block, so busy is cleared even when the
                    // success line was not reached.
                    busy.value = false
                }
            }) { Text(label) }
        }
    }
}
