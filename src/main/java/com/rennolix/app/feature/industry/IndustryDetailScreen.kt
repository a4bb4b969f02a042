/*
 * Shows one industry item by id. One effect loads the row and a separate one loads the catalog.
 * The state holders are created here and passed by reference to industryDetailContent and to the
 * outcomes dialog's buttons, which read and write them. A new id resets every holder except the
 * catalog.
 */
package com.rennolix.app.feature.industry

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * One industry item: header, facts, actions (source, official entry, linked activity, follow,
 * outcomes) and the stage timeline. The catalog only supplies names; the page works without it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IndustryDetailScreen(
    id: String,
    onBack: () -> Unit,
    onOpenActivity: (String) -> Unit,
    viewModel: IndustryViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders are keyed on id, so opening another item starts from null or false instead of
    // the previous item's values.
    val row = remember(id) { mutableStateOf<IndustryItem?>(null) }
    val error = remember(id) { mutableStateOf<String?>(null) }
    val retry = remember(id) { mutableIntStateOf(0) }
    val notice = remember(id) { mutableStateOf<String?>(null) }
    val busy = remember(id) { mutableStateOf(false) }
    val showOutcomes = remember(id) { mutableStateOf(false) }
    // The catalog is not keyed on id, because it only supplies names that do not depend on the
    // item.
    val catalog = remember { mutableStateOf<IndustryCatalog?>(null) }
    // Runs again when the id changes or retry is bumped. The error is cleared first; a failure
    // stores its message in error, while row keeps whatever it last held.
    LaunchedEffect(id, retry.intValue) {
        error.value = null
        attempt({ error.value = it }) { row.value = viewModel.api.item(id).value() }
    }
    // Keyed on viewModel, so the catalog loads once per screen instance; its failures are dropped
    // by the empty handler.
    LaunchedEffect(viewModel) {
        // Without the catalog, codes are shown as they are.
        attempt({}) { loadIndustryCatalog(viewModel.api, catalog) }
    }
    // The bar reads 详情 until the row loads, or when browseTitles has no entry for the row's
    // section.
    val title = row.value?.let { browseTitles[it.section] } ?: "详情"
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IndustryPageBackButton(onBack) },
            )
        },
        content = industryDetailContent(row, error, retry, notice, context, onOpenActivity, busy, scope, viewModel, id, showOutcomes, catalog),
    )
    if (showOutcomes.value) {
        AlertDialog(
            onDismissRequest = { showOutcomes.value = false },
            title = { Text("记录进展") },
            text = { IndustryDetailOutcomeButtons(showOutcomes, busy, scope, notice, viewModel, id) },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showOutcomes.value = false }) { Text("取消") } },
        )
    }
}
