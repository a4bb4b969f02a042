/*
 * Collects a service request, an optional time or place, and an optional budget, then hands only
 * the trimmed request text to onSearch. Navigation stays with the caller, through onBack and
 * onSearch. The three inputs are screen-local saveable state, and none of them is validated beyond
 * a length cap. The time, place and budget values are shown for the user to check but never leave
 * this composable.
 */
package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DemandScreen(
    onBack: () -> Unit,
    onSearch: (String) -> Unit,
) {
    // rememberSaveable keeps all three strings when the activity is recreated, and each one starts
    // as an empty string.
    var request by rememberSaveable { mutableStateOf("") }
    var arrangement by rememberSaveable { mutableStateOf("") }
    // Budget is kept as raw text and never parsed, so the decimal keyboard only suggests the
    // input; pasted text can still hold any characters, up to 10 of them.
    var budget by rememberSaveable { mutableStateOf("") }

    // Scaffold padding is applied first, then imePadding before verticalScroll, so the keyboard
    // shrinks the scrollable area and the lower fields can still be scrolled into view; the 20dp
    // inset sits inside the scrolled content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("需求") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "关闭") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("按需求查找在售服务，选定服务后下单。", style = MaterialTheme.typography.bodyMedium)
            // take(80) truncates on every edit, so pasting 100 characters keeps the first 80; the
            // count is in UTF-16 chars, not visible glyphs.
            OutlinedTextField(
                value = request,
                onValueChange = { request = it.take(80) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("明确服务需求") },
                placeholder = { Text("例如：需要线上预约法律咨询") },
            )
            OutlinedTextField(
                value = arrangement,
                onValueChange = { arrangement = it.take(120) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("时间或地点（非必填）") },
            )
            OutlinedTextField(
                value = budget,
                onValueChange = { budget = it.take(10) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("预算（非必填）") },
                placeholder = { Text("¥") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            Text("时间、地点和预算供你核对，搜索只使用服务关键词。", style = MaterialTheme.typography.bodySmall)
            // The button is enabled only when the request has a non-whitespace character, so
            // onSearch always gets a non-empty trimmed string, e.g. "  legal advice " becomes
            // "legal advice".
            Button(
                onClick = { onSearch(request.trim()) },
                modifier = Modifier.fillMaxWidth(),
                enabled = request.isNotBlank(),
            ) { Text("查找可下单服务") }
        }
    }
}
