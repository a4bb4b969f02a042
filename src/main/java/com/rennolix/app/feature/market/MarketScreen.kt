/*
 * Shows a searchable, paged list of listings, driven by the uiState and events streams of
 * MarketViewModel. MarketScreen collects that state and filters the items on the device by a
 * nearby/online toggle that only the screen keeps. It loads more pages by watching how close the
 * list's last visible row is to the end. Search, chip selection, retry and paging all go to the
 * view model. HallSegment and SegmentButton draw the toggle, LocationBar appears only in the
 * nearby hall, and ListingCard draws one row; ListingCard is the only non-private composable
 * besides MarketScreen.
 */
package com.rennolix.app.feature.market

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.RennolixGradient
import com.rennolix.app.core.designsystem.RennolixShape
import com.rennolix.app.core.designsystem.ListingCover
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.brandPress
import com.rennolix.app.core.designsystem.brandSoft
import com.rennolix.app.core.designsystem.rennolixCard
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.network.Listing
import com.rennolix.app.core.network.resolveCoverUrl
import com.rennolix.app.core.util.PriceUnits
import com.rennolix.app.core.util.ServiceModes

/**
 * Because model has a default but comes before the two required callbacks, a caller that leaves
 * model out must pass onOpenListing by name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketScreen(
    model: MarketViewModel = hiltViewModel(),
    onOpenListing: (Long) -> Unit,
    onPublish: () -> Unit,
) {
    // State collection pauses while the lifecycle is below STARTED, so paging and lists freeze in
    // the background.
    val state by model.uiState.collectAsStateWithLifecycle()
    // The snackbar host is remembered across recompositions only, so a snackbar still showing is
    // lost on configuration change.
    val snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
    val focusManager = LocalFocusManager.current
    val listState = rememberLazyListState()

    // True selects the nearby (offline) hall. The value is saveable, so it survives recreation,
    // but the view model never sees it: switching halls refilters loaded items and triggers no
    // request.
    var filterOffline by rememberSaveable { mutableStateOf(true) }

    // Load the next page once the last visible item is within 3 of the end.
    val nearEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()?.index ?: -1
            // With 20 rows, a last visible index of 17 gives true (17 >= 20 - 3) and 16 gives
            // false. An empty list gives false, so paging never starts from nothing. The count is
            // of the filtered rows plus the footer row, not of state.items.
            info.totalItemsCount > 0 && last >= info.totalItemsCount - 3
        }
    }
    // The effect restarts when nearEnd changes or a page arrives. Staying near the end after a
    // page arrives calls loadMore again.
    LaunchedEffect(nearEnd, state.items.size) { if (nearEnd) model.loadMore() }

    // Keyed on Unit, so this runs once while the screen is composed. showSnackbar suspends until
    // the snackbar is dismissed, so events are shown one after another rather than replacing each
    // other.
    LaunchedEffect(Unit) { model.events.collect { snackbarHostState.showSnackbar(it) } }

    // Any mode other than the two matched strings, including null, passes both tests and appears
    // in both halls.
    val visibleItems = state.items.filter { item ->
        if (filterOffline) item.serviceMode != "ONLINE"
        else item.serviceMode != "OFFLINE"
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("服务市场") }) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onPublish,
                containerColor = brand,
            ) {
                // The label beside the icon already names the action, so the icon carries no
                // description.
                Icon(Icons.Filled.Add, contentDescription = null)
                Text("发布")
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Typing only updates the keyword. A search runs only from the icon or the keyboard's
            // search action, and both clear focus first so the keyboard closes.
            OutlinedTextField(
                value = state.keyword,
                onValueChange = model::onKeywordChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.l, vertical = Spacing.s),
                singleLine = true,
                placeholder = { Text("搜有需求的人与靠谱的服务") },
                trailingIcon = {
                    IconButton(onClick = {
                        focusManager.clearFocus()
                        model.search()
                    }) {
                        Icon(Icons.Filled.Search, contentDescription = "搜索", tint = ink2)
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    focusManager.clearFocus()
                    model.search()
                }),
                shape = MaterialTheme.shapes.extraLarge,
            )

            // Selecting a hall changes only the local toggle, which recomputes visibleItems on the
            // next recomposition.
            HallSegment(
                selected = filterOffline,
                onSelect = { filterOffline = it },
                modifier = Modifier.padding(horizontal = Spacing.l, vertical = Spacing.xs),
            )

            if (filterOffline) {
                LocationBar(modifier = Modifier.padding(horizontal = Spacing.l, vertical = Spacing.xs))
            }

            LazyRow(
                contentPadding = PaddingValues(start = Spacing.l, top = Spacing.xs, end = Spacing.l),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s),
            ) {
                // A chip with a null id is keyed as -1L. Lazy lists throw on duplicate keys, so at
                // most one null-id chip may exist. Selection compares the nullable ids directly,
                // so a null selectedChipId selects the null-id chip.
                items(state.chips, key = { it.id ?: -1L }) { chip ->
                    FilterChip(
                        selected = chip.id == state.selectedChipId,
                        onClick = { model.selectChip(chip.id) },
                        label = { Text(chip.name) },
                    )
                }
            }

            when {
                // Loading wins over every other case, so existing rows are replaced by a
                // full-screen spinner during a load.
                state.loading -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                // The error page appears only when nothing is visible. It can also appear when
                // state.items holds rows that the current hall filters out. When rows are visible,
                // the error is not drawn here.
                state.error != null && visibleItems.isEmpty() -> Column(
                    modifier = Modifier.fillMaxSize().padding(Spacing.xl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The earlier null check goes through a delegated property, which the compiler
                    // cannot smart-cast, so the fallback only satisfies the type.
                    Text(state.error ?: "", color = ink2)
                    TextButton(onClick = model::refresh) { Text("重试") }
                }
                // The empty message names the current hall, because an empty result can come from
                // filtering alone.
                visibleItems.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Text(
                        if (filterOffline) "附近还没有在售服务" else "线上还没有在售服务",
                        color = ink2,
                    )
                }
                else -> {
                    // The bottom padding adds 64.dp to Spacing.xl, so the last card can scroll
                    // clear of the floating publish button.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = Spacing.l, end = Spacing.l,
                            top = Spacing.s, bottom = Spacing.xl + 64.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(Spacing.m),
                    ) {
                        // Rows are keyed by listing id. Lazy lists throw on duplicate keys, so the
                        // same id arriving on two pages would crash the list.
                        items(visibleItems, key = { it.id }) { listing ->
                            ListingCard(
                                listing = listing,
                                onClick = { onOpenListing(listing.id) },
                            )
                        }
                        // The footer adds one row to totalItemsCount. While it shows, nearEnd
                        // measures against the footer rather than the last listing.
                        if (state.loadingMore) {
                            item(key = "footer") {
                                Box(Modifier.fillMaxWidth().padding(Spacing.l), Alignment.Center) {
                                    CircularProgressIndicator()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders two equal-width pills. The left one shows selected and the right one shows its negation,
 * so exactly one is highlighted. Tapping the highlighted one still calls onSelect with the same
 * value.
 */
@Composable
private fun HallSegment(
    selected: Boolean,
    onSelect: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(50))
            .background(Color(0xFFE9EDF1))
            .padding(Spacing.xs),
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        SegmentButton(
            text = "附近好单",
            selected = selected,
            modifier = Modifier.weight(1f),
            onClick = { onSelect(true) },
        )
        SegmentButton(
            text = "线上好单",
            selected = !selected,
            modifier = Modifier.weight(1f),
            onClick = { onSelect(false) },
        )
    }
}

/**
 * Clipping comes before background and clickable, so both the gradient fill and the touch ripple
 * follow the pill shape. Padding comes after clickable, so the padded area is tappable too. An
 * unselected button draws a transparent brush, which lets the track colour from HallSegment show
 * through.
 */
@Composable
private fun SegmentButton(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(
                brush = if (selected) RennolixGradient.button else SolidColor(Color.Transparent),
            )
            .clickable(onClick = onClick)
            .padding(vertical = Spacing.s),
        contentAlignment = Alignment.Center,
    ) {
        // Selection changes both colour and weight, so the state stays visible even where the
        // gradient is faint.
        Text(
            text = text,
            color = if (selected) ink else ink2,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            fontSize = 14.sp,
        )
    }
}

/**
 * Draws a fixed hint strip. It reads no location and takes no input; MarketScreen decides whether
 * it appears.
 */
@Composable
private fun LocationBar(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RennolixShape.sm)
            .background(brandSoft)
            .padding(horizontal = Spacing.m, vertical = Spacing.s),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        Icon(
            imageVector = Icons.Filled.LocationOn,
            contentDescription = null,
            tint = brandPress,
            modifier = Modifier.size(14.dp),
        )
        Text(
            text = "就近优先 · 按你的位置推荐附近服务",
            color = brandPress,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Draws one listing as a 76.dp cover beside a column of title, meta line and price. The whole card
 * is one click target, and the padding sits inside it.
 */
@Composable
fun ListingCard(listing: Listing, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .rennolixCard()
            .clickable(onClick = onClick)
            .padding(Spacing.m),
        horizontalArrangement = Arrangement.spacedBy(Spacing.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(RennolixShape.sm),
            contentAlignment = Alignment.TopStart,
        ) {
            ListingCover(
                imageUrl = resolveCoverUrl(listing.coverUrl),
                contentDescription = listing.title,
                modifier = Modifier.size(76.dp),
                label = listing.title,
            )
        }
        // Weight 1f lets the text column take the width left after the fixed cover and the
        // spacing.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = listing.title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = ink,
                maxLines = 2,
            )
            Spacer(Modifier.height(Spacing.xs))
            // Null parts are dropped and blank parts are filtered out, so the separator only joins
            // two real parts. A mode label with a blank city code shows just the label. If both
            // are missing, the text is empty but the line is still laid out.
            val meta = listOfNotNull(
                ServiceModes.label(listing.serviceMode),
                listing.cityCode,
            ).filter { it.isNotBlank() }.joinToString(" · ")
            Text(
                text = meta,
                style = MaterialTheme.typography.bodySmall,
                color = ink2,
                maxLines = 1,
            )
            Spacer(Modifier.height(Spacing.s))
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                // Only an exact zero shows the free label; every other amount, negative ones
                // included, goes to MoneyText.
                if (listing.priceCents == 0L) {
                    Text(
                        text = "免费",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    MoneyText(cents = listing.priceCents, color = brand)
                    // The 2.dp bottom padding lifts the smaller unit label off the row's bottom
                    // edge, so it sits visually level with the price text it follows.
                    Text(
                        text = PriceUnits.label(listing.priceUnit),
                        modifier = Modifier.padding(start = 2.dp, bottom = 2.dp),
                        style = MaterialTheme.typography.labelMedium,
                        color = brand,
                    )
                }
            }
        }
    }
}
