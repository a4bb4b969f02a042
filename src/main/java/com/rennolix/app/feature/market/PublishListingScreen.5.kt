package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmAction

/** City picker: pick from a searchable list of known cities, or type the city code by hand. */
@Composable
private fun PublishCityField(cityCode: String, onCityChange: (String) -> Unit) {
    // Recomputed on every recomposition. The dialog's list is only rebuilt when this returns a
    // different map.
    val names = listingCityNames()
    val selectedName = listingCityLabel(cityCode, names)
    // Both flags survive configuration changes because they use rememberSaveable.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    var manualEntry by rememberSaveable { mutableStateOf(false) }

    Column {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("所在城市", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = { manualEntry = !manualEntry }) {
                Text(
                    if (manualEntry) "从列表选择" else "手动填写",
                    color = warmAction,
                )
            }
        }
        if (manualEntry) {
            OutlinedTextField(
                value = cityCode,
                onValueChange = onCityChange,
                label = { Text("城市编码 / 名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        } else {
            OutlinedButton(onClick = { showDialog = true }, modifier = Modifier.fillMaxWidth()) {
                // Shows the known city name if there is one, then the raw code, then a placeholder
                // when the code is blank.
                Text(selectedName ?: cityCode.ifBlank { "选择城市" }, modifier = Modifier.weight(1f))
                Icon(Icons.Filled.ExpandMore, contentDescription = null)
            }
        }
    }

    if (showDialog) {
        // This state lives inside the if, so closing the dialog drops it and the search starts
        // empty on reopen.
        var query by rememberSaveable { mutableStateOf("") }
        val allCities = remember(names) {
            // 热门市放前面，其余保持原顺序。
            val priority = listOf("320100", "330100", "310000")
            // Keeps only codes that start with a digit or "tw-". Keys must be non-empty, since
            // first() throws on an empty string.
            names.entries
                .filter { it.key.first().isDigit() || it.key.startsWith("tw-") }
                .sortedBy { e -> priority.indexOf(e.key).let { if (it < 0) priority.size else it } }
        }
        val filtered = allCities.filter {
            // Codes match without regard to case and names match as typed. A blank query matches
            // every city.
            it.key.contains(query.trim(), ignoreCase = true) || it.value.contains(query.trim())
        }
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = { TextButton(onClick = { showDialog = false }) { Text("关闭") } },
            title = { Text("选择城市") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        label = { Text("搜索城市") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (filtered.isEmpty()) {
                        Text("没有匹配的城市，可以返回手动填写城市编码。", style = MaterialTheme.typography.bodySmall)
                    } else {
                        LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp)) {
                            // Map keys are unique, so codes are safe as item keys.
                            items(filtered, key = { it.key }) { entry ->
                                val (code, name) = entry
                                TextButton(
                                    onClick = {
                                        onCityChange(code)
                                        showDialog = false
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Column(Modifier.fillMaxWidth()) {
                                        Text(name)
                                        Text(code, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                }
                            }
                        }
                    }
                }
            },
        )
    }
}
