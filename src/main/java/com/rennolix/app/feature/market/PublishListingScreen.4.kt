package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.util.PriceUnits
import com.rennolix.app.core.util.ServiceModes
import kotlin.text.removePrefix

// Service section of the publish form: title, description, cover, service mode, city and price.
@Composable
private fun ServiceFields(
    state: PublishListingViewModel.UiState,
    model: PublishListingViewModel,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
        horizontalAlignment = Alignment.Start,
    ) {
        // singleLine keeps Enter from adding line breaks to the title.
        OutlinedTextField(
            value = state.title,
            onValueChange = model::onTitleChange,
            label = { Text("标题") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.description,
            onValueChange = model::onDescriptionChange,
            label = { Text("描述") },
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
        // Cover changes are blocked while submitting, so the cover cannot change mid-submit. A
        // cover counts as present only when coverUrl is non-null.
        ListingCoverPicker(
            hasCover = state.coverUrl != null,
            uploading = state.coverUploading,
            enabled = !state.submitting,
            onSelect = model::selectCover,
            onClear = model::clearCover,
        )
        Text(
            "服务方式",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.s),
            verticalAlignment = Alignment.Top,
        ) {
            // These strings are compared directly with state.serviceMode. A mode outside this list
            // leaves no chip selected.
            listOf("ONLINE", "OFFLINE", "BOTH")
                .forEach { mode ->
                    FilterChip(
                        selected = state.serviceMode == mode,
                        onClick = { model.onServiceModeChange(mode) },
                        label = { Text(ServiceModes.label(mode)) },
                    )
                }
        }
        PublishCityField(
            cityCode = state.cityCode,
            onCityChange = model::onCityCodeChange,
        )
        // Free-only mode has no price input; the price is fixed at 0.
        if (!state.freeOnly) {
            // The Decimal keyboard is only a hint, and pasted text can still contain other
            // characters. The raw string goes to onPriceChange. The label follows the selected
            // price unit.
            OutlinedTextField(
                value = state.priceYuan,
                onValueChange = model::onPriceChange,
                label = { Text("价格（元${PriceUnits.label(state.priceUnit)}）") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.s),
                verticalAlignment = Alignment.Top,
            ) {
                // Chips drop a leading "/" from the unit label so it reads after "按", while the
                // price field above uses the label unchanged. removePrefix leaves a label without
                // the slash as it is.
                listOf("PER_TIME", "PER_HOUR", "PER_DAY").forEach { unit ->
                    FilterChip(
                        selected = state.priceUnit == unit,
                        onClick = { model.onPriceUnitChange(unit) },
                        label = { Text("按${PriceUnits.label(unit).removePrefix("/")}") },
                    )
                }
            }
        } else {
            Text(
                "当前仅开放免费任务：无需定价，价格固定为 0 元。",
                style = MaterialTheme.typography.bodySmall,
                color = Ink2,
            )
        }
    }
}
