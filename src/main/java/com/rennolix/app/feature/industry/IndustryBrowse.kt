/*
 * Builds the industry browsing UI: a bottom sheet for picking an industry, a row of section tabs,
 * a heading row and a filter link. The sheet takes the catalog (or a load error) from its caller
 * and reports the chosen code through choose. Its search query and expanded flag live inside the
 * sheet and survive recreation. The tabs and link hold no state: they draw the section or active
 * flag they are given and report clicks back, so the caller owns the selection and decides when to
 * close the sheet.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.Normalizer

/**
 * A linked map keeps insertion order, so the tabs appear in exactly this order, with the empty key
 * first.
 */
internal val browseSections = linkedMapOf(
    "" to "精选",
    "PROJECT" to "项目",
    "COOPERATION" to "合作",
    "NEWS" to "动态",
    "EVENT" to "活动",
)

/**
 * Keyed by the same section codes but has no entry for the empty key, so a lookup for it returns
 * null.
 */
internal val browseTitles = mapOf(
    "NEWS" to "行业动态",
    "PROJECT" to "项目招标",
    "COOPERATION" to "合作机会",
    "EVENT" to "活动日历",
)

// Tint for unselected tabs and the inactive filter link.
internal val browseMuted = Color(0xFF58665D)

/**
 * Folds text so matching ignores width, case and spacing: NFKC turns full-width letters such as
 * "ＡＢ c" into "AB c", lowercase() (root locale) gives "ab c", and dropping whitespace leaves
 * "abc".
 */
private fun industrySearchText(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFKC)
        .lowercase()
        .filterNot(Char::isWhitespace)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun IndustryPickerSheet(
    catalog: IndustryCatalog?,
    selected: String,
    error: String?,
    retry: () -> Unit,
    choose: (String) -> Unit,
    close: () -> Unit,
) {
    // Both values use rememberSaveable, so the typed query and the expanded list survive rotation
    // while the sheet is shown.
    var query by rememberSaveable { mutableStateOf("") }
    var expanded by rememberSaveable { mutableStateOf(false) }
    ModalBottomSheet(
        onDismissRequest = close,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        val keyboard = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        Column(
            Modifier.fillMaxWidth().imePadding().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            IndustryBrowseHeading("选择行业")
            // A null catalog means still loading unless error is set, in which case the message
            // and a retry button take the place of the list.
            if (catalog == null) {
                if (error == null) Text("正在加载行业…") else {
                    Text(error, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = retry) { Text("重试") }
                }
                Spacer(Modifier.height(20.dp))
            } else {
                // The empty code is put in front as the "all industries" entry, so it can be
                // chosen like any catalog industry.
                val all = listOf(IndustryOption("", "全部行业")) + catalog.industries
                // Shortcuts shown while the full list is collapsed.
                val common = listOf("", selected, "TELECOM", "NEW_ENERGY", "HYDRO_POWER")
                    .distinct()
                    .mapNotNull { code -> all.firstOrNull { it.code == code } }
                    .take(4)
                // A blank or whitespace-only query normalizes to empty and counts as no search.
                val normalizedQuery = industrySearchText(query)
                // A search overrides the expanded flag. Each option matches if its name or any
                // topic name contains the folded query as a substring.
                val visible = when {
                    normalizedQuery.isNotEmpty() -> all.filter { industry ->
                        (listOf(industry.name) + industry.topics.map { it.name })
                            .any { industrySearchText(it).contains(normalizedQuery) }
                    }
                    // The shortcuts stay on top. Because they are the same objects taken from all,
                    // filterNot drops them from the rest and no option is listed twice.
                    expanded -> common + all.filterNot(common::contains)
                    else -> common
                }
                OutlinedTextField(
                    query,
                    { query = it },
                    Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = { Text("搜索小行业或主题词") },
                )
                // weight with fill = false lets the list shrink to its content but cap its height,
                // so the toggle button below stays on screen in a long list.
                LazyColumn(
                    Modifier.fillMaxWidth().weight(1f, fill = false),
                ) {
                    // Codes serve as lazy-list keys, and the list rejects repeated keys, so
                    // catalog codes must be unique and must not be the empty code.
                    items(
                        items = visible,
                        key = IndustryOption::code,
                        contentType = contentType@{ null },
                    ) { option ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .selectable(
                                    selected = option.code == selected,
                                    role = Role.RadioButton,
                                ) {
                                    // Focus is cleared and the keyboard hidden before the choice
                                    // is reported. choose itself does not close the sheet here.
                                    focusManager.clearFocus()
                                    keyboard?.hide()
                                    choose(option.code)
                                },
                            Arrangement.Start,
                            Alignment.CenterVertically,
                        ) {
                            Text(
                                option.name,
                                Modifier.weight(1f),
                            )
                            if (option.code == selected) Icon(
                                Icons.Outlined.Check, null, tint = ProjectInk,
                            )
                        }
                    }
                    // With a search that matches nothing, this row replaces the empty list.
                    if (visible.isEmpty()) item {
                        Text(
                            "没有匹配行业",
                            Modifier.padding(vertical = 18.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // The toggle appears only without a search and only when there is something
                // hidden. For example, 10 options with 4 shortcuts show it, while a catalog of 2
                // industries (3 options, all shortcuts) does not.
                if (normalizedQuery.isEmpty() && all.size > common.size) {
                    TextButton(onClick = { expanded = !expanded }) {
                        Text(if (expanded) "收起行业" else "查看全部行业")
                    }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

@Composable
internal fun IndustryBrowseTabs(
    section: String,
    showAll: Boolean = false,
    onSelect: (String) -> Unit,
) {
    // showAll swaps in a three-entry map whose empty key has its own label. If section matches no
    // key, no tab is shown as selected.
    val sections = if (showAll) {
        linkedMapOf(
            "" to "全部",
            "PROJECT" to "项目",
            "COOPERATION" to "合作",
        )
    } else browseSections
    Column {
        Row(Modifier.fillMaxWidth().selectableGroup(), verticalAlignment = Alignment.Top) {
            // Each tab gets an equal weight, so the row splits its width evenly among however many
            // sections there are.
            for ((key, name) in sections) {
                IndustryBrowseTab(
                    text = name,
                    selected = section == key,
                    modifier = Modifier.weight(1f),
                    ink = ProjectInk,
                ) { onSelect(key) }
            }
        }
        HorizontalDivider(color = Color(0xFFDFE5DD))
    }
}

/**
 * The Column stacks the label above a 3dp indicator bar and aligns them to the bottom edge of the
 * tab, whose height is at least 46dp.
 */
@Composable
private fun IndustryBrowseTab(
    text: String,
    selected: Boolean,
    modifier: Modifier,
    ink: Color,
    onClick: () -> Unit,
) = Column(
    modifier.defaultMinSize(minHeight = 46.dp).selectable(selected = selected, role = Role.Tab, onClick = onClick),
    verticalArrangement = Arrangement.Bottom,
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    // The label colour always uses ProjectInk when selected. Only the indicator bar below uses the
    // ink argument.
    Text(
        text,
        Modifier.padding(horizontal = 4.dp, vertical = 10.dp),
        color = if (selected) ProjectInk else browseMuted,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        textAlign = TextAlign.Center,
    )
    // An unselected tab still draws the bar in transparent colour, so every tab keeps the same
    // height and the labels stay aligned.
    Box(
        Modifier
            .width(18.dp)
            .height(3.dp)
            .background(
                if (selected) ink else Color.Transparent,
                RoundedCornerShape(3.dp),
            ),
    )
}

@Composable
internal fun IndustryBrowseHeading(
    title: String,
    action: @Composable () -> Unit = {},
) = Row(
    Modifier.fillMaxWidth().heightIn(min = 38.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    // The title takes all the spare width, which pushes the optional action to the trailing end of
    // the row.
    Text(
        title,
        Modifier.weight(1f),
        color = ProjectInk,
        style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.Bold,
    )
    action()
}

@Composable
internal fun IndustryFilterLink(active: Boolean, onClick: () -> Unit) {
    // The same tint colours both the icon and the label, so the whole link switches colour when
    // active changes.
    val tint = if (active) ProjectInk else browseMuted
    TextButton(
        onClick,
        contentPadding = PaddingValues(horizontal = 7.dp),
    ) {
        Icon(Icons.Outlined.Tune, null, Modifier.size(18.dp), tint)
        Spacer(Modifier.width(4.dp))
        Text(if (active) "已筛选" else "筛选", color = tint)
    }
}
