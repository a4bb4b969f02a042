package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.WarmAction
import com.rennolix.app.core.designsystem.WarmCard
import com.rennolix.app.core.designsystem.WarmOrangeSoft
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.network.Category

/**
 * Expects step 1 or 2: step 1 fills the bar to 0.5 and step 2 to 1.0.
 */
@Composable
private fun PublishProgress(step: Int, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = WarmCard),
    ) {
        Column(
            modifier = Modifier.padding(Spacing.m),
            verticalArrangement = Arrangement.spacedBy(Spacing.s),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.m),
            ) {
                // Any step other than 1 shows the second title.
                Text(
                    if (step == 1) "选择服务类目" else "填写服务资料",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // The label is not clamped, so step 3 would read "3 / 2".
                Text("$step / 2", color = WarmAction, style = MaterialTheme.typography.labelMedium)
            }
            // Two steps in total, so progress is step / 2.
            LinearProgressIndicator(
                progress = { step / 2f },
                modifier = Modifier.fillMaxWidth(),
                color = WarmAction,
                trackColor = WarmOrangeSoft,
            )
        }
    }
}

@Composable
private fun CategoryStep(
    state: PublishListingViewModel.UiState,
    modifier: Modifier = Modifier,
    onSelect: (Category) -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier = modifier.fillMaxSize()) {
        Text(
            "选择最符合你所提供服务的类别。", color = Ink2,
            modifier = Modifier.padding(start = Spacing.l, top = Spacing.m, end = Spacing.l),
            style = MaterialTheme.typography.bodyMedium,
        )
        // The error and retry button sit above the list, and the list still renders whatever
        // categories the state holds, so earlier results stay visible beside the error.
        if (state.error != null) {
            Text(state.error ?: "", color = Ink2, modifier = Modifier.padding(Spacing.l))
            TextButton(onClick = onRetry, modifier = Modifier.padding(horizontal = Spacing.l)) { Text("重试") }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(Spacing.l),
            verticalArrangement = Arrangement.spacedBy(Spacing.s),
        ) {
            // Keys come from category ids, so ids must be unique within the list or the lazy list
            // throws; keyed rows also keep each row's state tied to its category when the list
            // reloads.
            items(state.categories, key = { it.id }) { category -> CategoryRow(category, onSelect) }
        }
    }
}
