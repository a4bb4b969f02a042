/*
 * Draws a province name in bold as a header item in a lazy list. The item scope it receives does
 * not change how it draws.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Bold province header in the city picker.
 */
internal class ProvinceHeader(
    private val province: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The 5 dp padding adds space only above and below the name.
        Text(
            province,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(vertical = 5.dp),
        )
    }
}
