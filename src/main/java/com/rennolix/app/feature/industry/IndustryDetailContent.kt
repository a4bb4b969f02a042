/*
 * Builds the scrollable body of an industry item's detail screen from shared state holders. With
 * no item loaded it shows only an error entry with retry. Otherwise it shows a header chosen by
 * the item's section, then labeled fields, then action items, then an optional stage timeline. The
 * state holders are handed down so child items can change the item, the notice, the busy flag and
 * the outcome visibility.
 */
package com.rennolix.app.feature.industry

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.warmInk2
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the content as a lambda so a caller can supply the content padding later, when the
 * layout provides it.
 */
internal fun industryDetailContent(row: MutableState<IndustryItem?>, error: MutableState<String?>, retry: MutableIntState, notice: MutableState<String?>, context: Context, onActivity: (String) -> Unit, busy: MutableState<Boolean>, scope: CoroutineScope, model: IndustryViewModel, id: String, showOutcomes: MutableState<Boolean>, catalog: MutableState<IndustryCatalog?>): @Composable (PaddingValues) -> Unit = { padding ->
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val item = row.value
        if (item == null) {
            item { IndustryPreferencesRetryItem(error.value, retry) }
            // Stops adding entries, so the error item is the only row while no item is loaded.
            return@LazyColumn
        }
        if (item.section == "PROJECT") {
            item { ProjectHeaderItem(item, catalog) }
            // Only project items get a summary row, and only when the summary has non-blank text.
            item.summary?.takeIf(String::isNotBlank)?.let { item { SummaryItem(it) } }
        } else {
            item { IndustryEditorialDetailHero(item, catalog.value) }
        }
        // Resource codes are shown with their catalog label when one is known.
        val fields = when (item.section) {
            "EVENT" -> listOf("主办方" to item.organization, "适合人群" to item.resources.joinToString("、") { catalog.value?.label(it) ?: it }, "参与条件" to item.qualification, "信息来源" to item.sourceName)
            "PROJECT" -> listOf("需求方 / 发布方" to item.organization, "所需资源" to item.resources.joinToString("、") { catalog.value?.label(it) ?: it }, "发布日期" to industryDate(item.publishedAt), "信息来源" to item.sourceName)
            "COOPERATION" -> listOf("文件获取截止" to industryDate(item.documentDeadline), "响应截止" to industryDate(item.responseDeadline), "信息来源" to item.sourceName)
            else -> emptyList()
        }.filter { it.second.isNullOrBlank().not() }
        // requireNotNull cannot throw here because the filter above already removed null and blank
        // values. For example, a COOPERATION item with no deadlines shows only its source row.
        items(fields) { (title, value) -> Column { Text(title, fontWeight = FontWeight.SemiBold); Text(requireNotNull(value), color = warmInk2) } }
        item { IndustryDetailItemContent(item, notice, context, busy, scope, model, id, row, showOutcomes, onActivity)(this) }
        // The heading appears only when there are timeline entries.
        if (item.timeline.isNotEmpty()) item { Text("阶段时间线", style = MaterialTheme.typography.titleMedium) }
        items(item.timeline) { event -> Column {
            Text(event.title, fontWeight = FontWeight.SemiBold)
            // listOfNotNull drops a missing date or stage, so a lone date shows without the " · "
            // separator.
            Text(listOfNotNull(industryDate(event.occurredAt), industryStage(event.stage)).joinToString(" · "), color = warmInk2)
            // No button appears for a blank URL. If starting the view activity throws, runCatching
            // catches it and the failure is reported through notice.
            event.sourceUrl?.takeIf(String::isNotBlank)?.let { TextButton({ runCatching { context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(it))) }.onFailure { _ -> notice.value = "链接打开失败，请检查地址或设备浏览器。" } }) { Text("查看信息来源") } }
        } }
    }
}
