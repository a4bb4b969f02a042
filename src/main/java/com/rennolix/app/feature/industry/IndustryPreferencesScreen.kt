package com.rennolix.app.feature.industry

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Industry subscriptions: industries, their topics, resources the user can offer, region and the
 * two alerts. Nothing is stored until "保存订阅". Saving with an alert on asks the caller to sync
 * notifications through [onNotificationProgrammaticSync].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IndustryPreferencesScreen(
    onBack: () -> Unit,
    onNotificationProgrammaticSync: () -> Unit,
    onRequestLocation: () -> Unit,
    viewModel: IndustryViewModel,
) {
    val scope = rememberCoroutineScope()
    val catalog = remember { mutableStateOf<IndustryCatalog?>(null) }
    val draft = remember { mutableStateOf<IndustryPreferences?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val retry = remember { mutableIntStateOf(0) }
    val busy = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(retry.intValue) {
        error.value = null
        attempt({ error.value = it }) { loadIndustryPreferences(viewModel, catalog, draft) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("订阅设置") },
                navigationIcon = { IndustryPageBackButton(onBack) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            val prefs = draft.value
            val data = catalog.value
            if (prefs == null || data == null) {
                item { IndustryPreferencesRetryItem(error.value, retry) }
                return@LazyColumn
            }
            item { PreferencesHeading("关注行业") }
            items(data.industries.size, key = { "industry-" + data.industries[it].code }) { index ->
                ItemContentWithCatalog(data.industries, prefs, data, draft).invoke(this, index)
            }
            // Topics of the chosen industries, or of all industries while none is chosen.
            val topics = data.industries
                .filter { prefs.industries.isEmpty() || it.code in prefs.industries }
                .flatMap { it.topics }
                .distinctBy { it.code }
            if (topics.isNotEmpty()) {
                item { PreferencesHeading("细分主题") }
                items(topics.size, key = { "topic-" + topics[it].code }) { index ->
                    IndustryOptionItem(topics, prefs, draft)(this, index)
                }
            }
            if (data.resources.isNotEmpty()) {
                item { PreferencesHeading("可提供的资源") }
                items(data.resources.size, key = { "resource-" + data.resources[it].code }) { index ->
                    ItemContentPlain(data.resources, prefs, draft).invoke(this, index)
                }
            }
            item {
                with(
                    IndustryPreferencesItemContent(
                        prefs = prefs,
                        onForegroundPermission = onRequestLocation,
                        scope = scope,
                        model = viewModel,
                        onAlertsSaved = { enabled -> if (enabled) onNotificationProgrammaticSync() },
                        draft = draft,
                        busy = busy,
                        notice = notice,
                    ),
                ) { invoke() }
            }
        }
    }
}

@Composable
private fun PreferencesHeading(text: String) {
    Text(
        text,
        color = ProjectInk,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
}
