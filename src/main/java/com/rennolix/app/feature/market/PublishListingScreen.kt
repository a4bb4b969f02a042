/*
 * Draws a two-step publishing flow from the view model's uiState. Step 1 lists categories to pick
 * from, and step 2 shows the form: service fields, acceptance terms, a payment note and, when
 * present, a rejection card with its actions. Form values live in uiState, and every edit is
 * forwarded to a model method; only the city picker keeps its own local dialog, manual-entry and
 * search state. The screen collects three model flows (messages, done, openRealname) and turns
 * them into a snackbar or host callbacks. While showCommitment is set, the body shows only the
 * commitment card and the bottom publish button is hidden.
 */
package com.rennolix.app.feature.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.ItemTypesBadge
import com.rennolix.app.core.designsystem.SectionTitle
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.WarmAction
import com.rennolix.app.core.designsystem.WarmCard
import com.rennolix.app.core.designsystem.WarmOrangeSoft
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.paper
import com.rennolix.app.core.designsystem.safeBottomBar
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.network.Category
import com.rennolix.app.core.util.ItemTypes
import com.rennolix.app.core.util.PriceUnits
import com.rennolix.app.core.util.ServiceModes
import com.rennolix.app.feature.compliance.NoCrimeCommitmentCard
import kotlin.text.removePrefix

/** 发布页：选分类 → 填信息。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishListingScreen(
    model: PublishListingViewModel = hiltViewModel(),
    onDone: () -> Unit,
    // 未实名时跳转实名页
    onOpenRealname: () -> Unit = {},
) {
    // Collected with the lifecycle, so updates stop while the screen is below STARTED; every
    // branch below reads this snapshot.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host, and its queue of pending snackbars, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // 键盘（ime）显示时隐藏底部发布按钮；ime 高度 > 0 即视为键盘可见。
    val density = LocalDensity.current
    // Read during composition, so the screen recomposes as the keyboard inset changes; for
    // example, a keyboard inset of 300px gives true and the bottom bar disappears until it is back
    // to 0.
    val imeVisible = WindowInsets.ime.getBottom(density) > 0

    // 提示信息用 snackbar 显示
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar is dismissed, so messages are shown one at a
        // time and collection pauses in between; the effect is keyed on Unit and runs once while
        // the screen stays composed.
        model.events.collect { message ->
            snackbarHostState.showSnackbar(message)
        }
    }

    // Each emission on done calls onDone; keyed on Unit, the effect keeps the onDone captured when
    // it started.
    LaunchedEffect(Unit) { model.done.collect { onDone() } }
    // 未实名：跳实名页
    LaunchedEffect(Unit) { model.openRealname.collect { onOpenRealname() } }

    // The top bar, bottom bar and body all read the same uiState, so a single state change can
    // switch the step, the back action and the visibility of the button together.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("发布转让") },
                navigationIcon = {
                    // 第 1 步用返回键离开页面；其余步骤点返回回到上一步
                    IconButton(onClick = if (uiState.step == 1) onDone else model::backToStep1) {
                        // The string is the icon's content description, read by accessibility
                        // services.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
                    }
                },
                // 暖色 token
                colors = TopAppBarDefaults.topAppBarColors(containerColor = warmBase),
            )
        },
        // 发布主按钮吸底；仅信息填写步、未显示承诺且键盘收起时展示
        bottomBar = {
            if (uiState.step == 2 &&
                !uiState.showCommitment && !imeVisible
            ) {
                // safeBottomBar keeps the button clear of the system navigation area while the
                // card background fills behind it.
                Column(
                    // 吸底区适配底部安全区（safeBottomBar）
                    modifier = Modifier.fillMaxWidth().background(WarmCard).safeBottomBar(),
                ) {
                    HorizontalDivider(color = warmLine)
                    // Disabled while a submit is running or the cover is still uploading, so
                    // submit cannot be tapped again mid-request or before the cover finishes.
                    Button(
                        onClick = model::submit,
                        // 暖金实心主按钮
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.l, vertical = Spacing.s)
                            .heightIn(min = 48.dp),
                        enabled = !uiState.submitting && !uiState.coverUploading,
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = warmAction,
                            contentColor = WarmCard,
                        ),
                    ) {
                        // coverUploading is checked first, so if both flags are true the button
                        // shows the upload text rather than the bare spinner.
                        if (uiState.coverUploading) {
                            CircularProgressIndicator(
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(18.dp),
                            )
                            Spacer(Modifier.width(Spacing.s))
                            Text("封面上传中…")
                        } else if (uiState.submitting) {
                            CircularProgressIndicator(
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(18.dp),
                            )
                        } else {
                            Text("发布转让")
                        }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        // 表单页画布用暖色 token warmBase
        containerColor = warmBase,
    ) { padding ->
        // 合规承诺确认：替换整个流程
        if (uiState.showCommitment) {
            // Confirming and checking are handled by the model; uiState.committing drives the
            // card's busy state.
            NoCrimeCommitmentCard(
                commitmentText = uiState.commitmentText,
                checked = uiState.commitmentChecked,
                onCheckedChange = model::onCommitmentCheckedChange,
                submitting = uiState.committing,
                onConfirm = model::confirmCommitment,
                modifier = Modifier
                    .padding(padding)
                    .padding(Spacing.l),
            )
            // Returning here skips the progress card and both steps; the bottom bar hides itself
            // through the same showCommitment flag.
            return@Scaffold
        }

        // consumeWindowInsets(padding) marks the scaffold padding as used, so imePadding only adds
        // the part of the keyboard height not already covered by it instead of padding twice.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding(),
        ) {
            // Shown even during the loading state below, so the step header stays visible while
            // categories load.
            PublishProgress(step = uiState.step, modifier = Modifier.padding(horizontal = Spacing.l))

            // 仅在分类尚未加载时显示整屏加载
            if (uiState.loading && uiState.categories.isEmpty()) {
                // weight(1f) lets the spinner box take the height left under the progress card.
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // Ends the column here so no step content is drawn until categories exist; a
                // reload with categories already present skips this branch.
                return@Column
            }

            // Only 1 maps to the category list; 2 or any other value renders the info form.
            when (uiState.step) {
                1 ->
                    CategoryStep(
                        state = uiState,
                        onSelect = model::selectCategory,
                        onRetry = model::retry,
                        modifier = Modifier.weight(1f),
                    )
                else ->
                    InfoStep(state = uiState, model = model, modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Header card showing the step title, an "n / 2" counter and a bar at step / 2, for example half
 * full on step 1.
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
                Text(
                    if (step == 1) "选择服务类目" else "填写服务资料",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Shows the raw step value, so an unexpected step such as 3 would read "3 / 2".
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

/**
 * Intro text, an optional error line with a retry button, and a lazy list of categories keyed by
 * id.
 */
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
        // The error and retry show above the list, so cached categories can still be picked while
        // an error is displayed.
        if (state.error != null) {
            // The elvis fallback only keeps the call well typed; the null check above already
            // ensures error is present.
            Text(state.error ?: "", color = Ink2, modifier = Modifier.padding(Spacing.l))
            TextButton(onClick = onRetry, modifier = Modifier.padding(horizontal = Spacing.l)) { Text("重试") }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(Spacing.l),
            verticalArrangement = Arrangement.spacedBy(Spacing.s),
        ) {
            // Keys must be unique because LazyColumn rejects duplicate keys; keying by id keeps
            // each row's identity when the list reloads.
            items(state.categories, key = { it.id }) { category -> CategoryRow(category, onSelect) }
        }
    }
}

/** One category card in the step-1 list; the card itself is [CategoryStepItemContent]. */
@Composable
private fun LazyItemScope.CategoryRow(category: Category, onSelect: (Category) -> Unit) {
    // Wraps the category in a one-element list and invokes the returned item content with this
    // scope and index 0, so the only index it ever receives is 0.
    CategoryStepItemContent(listOf(category), onSelect).invoke(this, 0)
}

/*
 * Info step of the publishing flow: the service category, its templates,
 * the acceptance items and any rejection notes.
 */
@Composable
private fun InfoStep(
    state: PublishListingViewModel.UiState,
    modifier: Modifier = Modifier,
    model: PublishListingViewModel,
) {
    // verticalScroll comes before padding, so the padding scrolls with the content; the caller's
    // weight(1f) bounds the height the scroll works within.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.L),
    ) {
        // The header shows the chosen category name, or nothing after the dot when none is
        // selected; the button returns to step 1, like the top-bar back arrow.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "服务类目 · ${state.selected?.name.orEmpty()}",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = model::backToStep1) { Text("换类目") }
        }

        ServiceFields(state, model)

        Spacer(Modifier.height(Spacing.M))
        SectionTitle("验收条款")
        // The template chips appear only when the selected category has a template; without one,
        // the user cannot switch between preset and custom terms here.
        val template = state.selected?.template
        if (template != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.S)) {
                FilterChip(selected = state.preset, onClick = { model.selectTemplate(true) }, label = { Text("使用平台模板") })
                FilterChip(selected = !state.preset, onClick = { model.selectTemplate(false) }, label = { Text("自拟条款") })
            }
        }

        // If preset is true while the category has no template, orEmpty yields an empty list and
        // the card shows no rows.
        if (state.preset) {
            val items = state.selected?.template?.acceptanceItems.orEmpty()
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = paper),
            ) {
                Column(Modifier.padding(Spacing.M)) {
                    items.forEach { item ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            ItemTypesBadge(item.itemType)
                            Spacer(Modifier.width(Spacing.S))
                            Text(item.content, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(Spacing.Xs))
                    }
                }
            }
        } else {
            Text(
                "自拟验收条款",
                style = MaterialTheme.typography.bodySmall,
                color = ink2,
            )
            Spacer(Modifier.height(Spacing.S))
            // Callbacks pass the position in the current list, so the model resolves edits, type
            // changes and removals by index.
            state.customItems.forEachIndexed { index, item ->
                Row(verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f)) {
                        Row {
                            // Only these two types get chips; an item whose itemType is anything
                            // else shows neither chip as selected.
                            listOf("RESULT", "PROCESS").forEach { type ->
                                FilterChip(
                                    selected = item.itemType == type,
                                    onClick = { model.onItemTypeChange(index, type) },
                                    label = { Text(ItemTypes.label(type)) },
                                    modifier = Modifier.padding(end = Spacing.S),
                                )
                            }
                        }
                        OutlinedTextField(
                            value = item.content,
                            onValueChange = { model.onItemContentChange(index, it) },
                            placeholder = { Text("条款内容") },
                            modifier = Modifier.fillMaxWidth(),
                            maxLines = 3,
                            minLines = 1,
                        )
                    }
                    // Removes by index; the rows after it shift up on the next state.
                    IconButton(onClick = { model.removeItem(index) }) { Text("×") }
                }
                Spacer(Modifier.height(Spacing.S))
            }
            // addItem appends through the model; nothing is added locally.
            TextButton(onClick = model::addItem) { Text("+ 添加条款") }
        }

        // How payment is handled for this kind of listing.
        Spacer(Modifier.height(Spacing.M))
        // The note follows freeOnly: free tasks skip payment and escrow, paid listings are held by
        // the platform until acceptance passes.
        Text(
            if (state.freeOnly) "免费任务不涉及支付与托管，服务方接单即开始。"
            else "买家下单后款项由平台托管，验收通过后放款。",
            style = MaterialTheme.typography.bodySmall,
            color = ink2,
        )

        // The rejection message with one row per reason, followed by the actions.
        state.rejection?.let { rejection ->
            Spacer(Modifier.height(Spacing.M))
            // Shown only when uiState carries a rejection; it sits under the form so fields can be
            // edited before acting.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = paper),
            ) {
                Column(Modifier.padding(Spacing.M)) {
                    Text(rejection.message, style = MaterialTheme.typography.bodyMedium)
                    rejection.reasons.forEach { reason ->
                        Spacer(Modifier.height(Spacing.Xs))
                        // Each reason becomes one line, "caption：description（label）"; for example,
                        // a field f with description d and label l reads fieldCaption(f)：d（l）.
                        Text(
                            "${fieldCaption(reason.field)}：${reason.description}（${reason.label}）",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(Spacing.S))
                    // All three actions share one enabled rule with the bottom button: off while
                    // submitting or while the cover uploads.
                    Row {
                        TextButton(
                            onClick = model::backToStep1,
                            enabled = !state.submitting && !state.coverUploading,
                        ) {
                            Text("返回修改")
                        }
                        // Calls the same submit as the bottom button; only its label changes with
                        // freeOnly.
                        TextButton(
                            onClick = model::submit,
                            enabled = !state.submitting && !state.coverUploading,
                        ) {
                            Text(if (state.freeOnly) "继续发布" else "继续上架")
                        }
                        // Labelled as saving a draft, it calls editAfterRejection.
                        TextButton(
                            onClick = model::editAfterRejection,
                            enabled = !state.submitting && !state.coverUploading,
                        ) {
                            Text("保存草稿")
                        }
                    }
                }
            }
        }
    }
}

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
        // A cover counts as present when coverUrl is non-null; the picker is disabled only while
        // submitting, so the cover can still change during an upload.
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
            // A serviceMode outside these three values leaves every chip unselected.
            listOf("ONLINE", "OFFLINE", "BOTH")
                .forEach { mode ->
                    FilterChip(
                        selected = state.serviceMode == mode,
                        onClick = { model.onServiceModeChange(mode) },
                        label = { Text(ServiceModes.label(mode)) },
                    )
                }
        }
        // The field edits a plain code string; picking from the dialog and typing by hand both
        // feed onCityCodeChange.
        PublishCityField(
            cityCode = state.cityCode,
            onCityChange = model::onCityCodeChange,
        )
        // Free-only mode has no price input; the price is fixed at 0.
        if (!state.freeOnly) {
            // The price stays the raw text the user typed; the Decimal keyboard only suggests keys
            // and does not filter input, so onPriceChange receives whatever is entered.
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
                // Each chip strips a leading "/" from the unit label, so a label "/x" is shown as
                // "按x"; the price field label above keeps the slash.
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

/** City picker: pick from a searchable list of known cities, or type the city code by hand. */
@Composable
private fun PublishCityField(cityCode: String, onCityChange: (String) -> Unit) {
    // names maps city code to display name; the dialog destructures each entry as (code, name).
    val names = listingCityNames()
    // Null when the current code has no name, which makes the button below fall back to the raw
    // code.
    val selectedName = listingCityLabel(cityCode, names)
    // rememberSaveable keeps the dialog flag across configuration changes such as rotation.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    // Toggling only changes the input style; the stored cityCode is kept, so a typed code still
    // shows on the button after switching back.
    var manualEntry by rememberSaveable { mutableStateOf(false) }

    Column {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("所在城市", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Flips between typing the code and choosing it from the list.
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
                // The text falls back in order: the known name, then the raw code, then the prompt
                // when the code is blank.
                Text(selectedName ?: cityCode.ifBlank { "选择城市" }, modifier = Modifier.weight(1f))
                Icon(Icons.Filled.ExpandMore, contentDescription = null)
            }
        }
    }

    // The dialog's state lives inside this branch, so closing the dialog drops it.
    if (showDialog) {
        // Declared inside the if, so the query leaves composition when the dialog closes and
        // starts empty on the next open.
        var query by rememberSaveable { mutableStateOf("") }
        // Recomputed only when names changes; keys must be non-empty, since first() throws on an
        // empty string.
        val allCities = remember(names) {
            // 热门市放前面，其余保持原顺序。
            val priority = listOf("320100", "330100", "310000")
            // Only keys starting with a digit or "tw-" are listed; the three priority codes sort
            // to indexes 0 to 2 and every other key to 3, and because sortedBy is stable, the rest
            // keep their map order.
            names.entries
                .filter { it.key.first().isDigit() || it.key.startsWith("tw-") }
                .sortedBy { e -> priority.indexOf(e.key).let { if (it < 0) priority.size else it } }
        }
        // The trimmed query matches the code ignoring case or the name case-sensitively; a blank
        // query matches every city, since any string contains "".
        val filtered = allCities.filter {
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
                    // With no match, the message points the user to manual entry instead of
                    // showing an empty list.
                    if (filtered.isEmpty()) {
                        Text("没有匹配的城市，可以返回手动填写城市编码。", style = MaterialTheme.typography.bodySmall)
                    } else {
                        // Height is capped at 280dp so a long list scrolls inside the dialog
                        // instead of stretching it.
                        LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp)) {
                            // The keys are map keys and therefore unique, as LazyColumn requires.
                            items(filtered, key = { it.key }) { entry ->
                                val (code, name) = entry
                                // Picking sends the code, not the name, and closes the dialog,
                                // which also clears the query.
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
