package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Topic, region and following filters of the feed. Section and industry stay as they are; the
 * topics offered are those of the chosen industry, or of every industry when none is chosen.
 * Nothing is applied until "确定".
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun IndustryFilterSheet(
    catalog: IndustryCatalog?,
    filter: IndustryBrowseFilter,
    apply: (IndustryBrowseFilter) -> Unit,
    close: () -> Unit,
) {
    var topic by rememberSaveable(filter) { mutableStateOf(filter.topic) }
    var region by rememberSaveable(filter) { mutableStateOf(filter.region) }
    var following by rememberSaveable(filter) { mutableStateOf(filter.following) }
    ModalBottomSheet(
        onDismissRequest = close,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            Modifier.fillMaxWidth().imePadding().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            IndustryBrowseHeading("筛选")
            val topics = catalog?.industries.orEmpty()
                .filter { filter.industry.isEmpty() || it.code == filter.industry }
                .flatMap { it.topics }
                .distinctBy { it.code }
            if (topics.isNotEmpty()) {
                Text("主题", color = ProjectInk, style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = topic.isEmpty(), onClick = { topic = "" }, label = { Text("全部主题") })
                    topics.forEach { option ->
                        // Tapping the chosen topic again goes back to all topics.
                        FilterChip(
                            selected = topic == option.code,
                            onClick = { topic = if (topic == option.code) "" else option.code },
                            label = { Text(option.name) },
                        )
                    }
                }
            }
            OutlinedTextField(
                value = region,
                onValueChange = { region = it.take(80) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("地区") },
                placeholder = { Text("省、市或区县") },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("只看已关注", Modifier.weight(1f))
                Switch(checked = following, onCheckedChange = { following = it })
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                TextButton(onClick = {
                    topic = ""
                    region = ""
                    following = false
                }) { Text("重置") }
                Button(
                    onClick = { apply(filter.copy(topic = topic, region = region.trim(), following = following)) },
                    colors = ButtonDefaults.buttonColors(containerColor = ProjectInk, contentColor = Color.White),
                ) { Text("确定") }
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}
