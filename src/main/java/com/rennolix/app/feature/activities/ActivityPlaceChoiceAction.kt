/*
 * Renders one text button in a column that hands the given place candidate back to the caller when
 * tapped.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.rennolix.app.core.network.ActivityPlace

@Composable
private fun ColumnScope.ActivityPlaceChoiceAction(
    candidate: ActivityPlace,
    onChoosePlace: (ActivityPlace) -> Unit,
) {
    // The lambda captures candidate, so each button reports the place it was composed with.
    TextButton(onClick = { onChoosePlace(candidate) }) {
        Text("使用", fontWeight = FontWeight.SemiBold)
    }
}
