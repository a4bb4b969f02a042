/*
 * Renders the activities screen as a Scaffold whose top bar and body are handed to
 * ActivitiesTopBarContent and ActivitiesScreenContent. Both are fed from the view model's uiState
 * flow and share one saveable city-picker flag. On entry the view model is opened on the nearby or
 * city tab, chosen by whether a settings callback was passed, and each later non-zero
 * refreshVersion triggers a refresh. Permission results return to the view model reduced to one
 * boolean. The other composables draw the tab switch, a searchable province-grouped city list, a
 * banner explaining why nearby results are missing, and an activity card.
 */
package com.rennolix.app.feature.activities

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOff
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmFill
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.location.LocationFailure
import com.rennolix.app.core.network.ActivityCategoryLabels
import com.rennolix.app.core.network.ActivitySourceLabels
import com.rennolix.app.core.network.ActivityItem
import java.time.OffsetDateTime

/** 临近活动一级入口：附近优先 + 全市浏览。 */
@Composable
fun ActivitiesScreen(
    activitiesViewModel: ActivitiesViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onOpenActivity: (String) -> Unit,
    onCitySelect: (String) -> Unit = {},
    onMyActivities: () -> Unit = {},
    refreshVersion: Long = 0,
    onOpenSettings: (() -> Unit)? = null,
) {
    // Kept as a State object, not just the delegated value, because the top bar receives the State
    // itself while the body receives the current snapshot through `state`.
    val uiState = activitiesViewModel.uiState.collectAsStateWithLifecycle()
    val state by uiState
    // Built once here and passed down as `filters`, so chips in the body share the same warm
    // selected colours.
    val chipColors = FilterChipDefaults.filterChipColors(
        selectedContainerColor = warmOrangeSoft,
        selectedLabelColor = warmAction,
    )
    // One saveable MutableState object is handed to both the top bar and the body, so either can
    // open or close the picker. Its value survives configuration changes.
    val showCityPicker = rememberSaveable { mutableStateOf(false) }
    var cityPickerOpen by showCityPicker
    // Enabled only while the picker is open, so system back closes the picker first. When the
    // picker is closed, back falls through to normal navigation.
    BackHandler(enabled = cityPickerOpen) { cityPickerOpen = false }
    // Saveable, so after a rotation the effect below re-runs with hasOpened already true and does
    // not ask for location permission again.
    var hasOpened by rememberSaveable { mutableStateOf(false) }
    // A caller that supplies a settings callback is treated as hosting this screen as a main tab.
    // That choice selects the default tab and the permission request.
    val mainTab = onOpenSettings != null

    // Re-runs whenever the view model or mainTab changes. For example, on first entry as a main
    // tab this calls open(NEARBY, true). After recreation it calls open(NEARBY, false). As a
    // secondary screen it always calls open(CITY, false).
    LaunchedEffect(activitiesViewModel, mainTab) {
        // 仅在主 Tab 首次进入时请求定位权限
        activitiesViewModel.open(if (mainTab) ActivityTab.NEARBY else ActivityTab.CITY, mainTab && !hasOpened)
        hasOpened = true
    }

    // The initial value 0 is skipped, so entering the screen never refreshes by itself. Each
    // distinct non-zero value from the caller causes exactly one refresh.
    LaunchedEffect(refreshVersion) {
        if (refreshVersion != 0L) activitiesViewModel.refresh()
    }

    // The result map is reduced with any, so granting even one of the requested permissions counts
    // as granted for the view model.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        granted -> activitiesViewModel.onPermissionResult(granted.values.any { it })
    }

    // The top bar's back action mirrors the BackHandler: it closes an open picker instead of
    // calling onBack.
    Scaffold(
        containerColor = warmBase,
        topBar = {
            ActivitiesTopBarContent(
                mainTab = mainTab,
                showCityPicker = showCityPicker,
                state = uiState,
                onOpenDrawer = onOpenSettings,
                onBack = { if (cityPickerOpen) cityPickerOpen = false else onBack() },
                onMyActivities = onMyActivities,
                onPublish = onCitySelect,
            )
        },
    ) { innerPadding ->
        ActivitiesScreenContent(
            padding = innerPadding,
            activitiesViewModel = activitiesViewModel,
            uiState = state,
            showCityPicker = showCityPicker,
            filters = chipColors,
            permissionLauncher = permissionLauncher,
            onOpenActivity = onOpenActivity,
            onPublish = onCitySelect,
        )
    }
}

// ─── ActivityTabPicker ────────────────────────────────────

@Composable
internal fun ActivityTabPicker(tab: ActivityTab, onSelect: (ActivityTab) -> Unit) {
    // Segmented control: the outer rounded fill and border frame two equal-weight options. The
    // inner 3dp padding leaves a visible gutter around the selected pill, and selectableGroup
    // groups the options for accessibility.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.l, vertical = Spacing.xs)
            .background(warmFill, RoundedCornerShape(12.dp))
            .border(1.dp, warmLine, RoundedCornerShape(12.dp))
            .padding(3.dp)
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Options appear in fixed order, Nearby then City. The selected one gets the card
        // background and action colour, while the other blends into the fill.
        listOf(ActivityTab.NEARBY to "附近", ActivityTab.CITY to "全市").forEach { (value, label) ->
            val selected = value == tab
            // A minimum height of 44dp keeps the touch target usable. Tapping the already selected
            // option still calls onSelect.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (selected) warmCard else warmFill)
                    .selectable(selected = selected, onClick = { onSelect(value) }, role = Role.Tab),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (selected) warmAction else warmInk2,
                    fontWeight = FontWeight.SemiBold,
                    style = RennolixType.body,
                )
            }
        }
    }
}

// ─── ActivityCityPicker ───────────────────────────────────

@Composable
fun ActivityCityPicker(
    state: ActivitiesUiState,
    onSelect: (String) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The search text is saveable. The trimmed query ignores surrounding spaces, so "  上海 "
    // behaves like "上海".
    var text by rememberSaveable { mutableStateOf("") }
    val query = text.trim()
    // Recomputed only when the query or catalog changes. Each city matches if any non-null field
    // among name, code, province and pinyin contains the query, ignoring case, so "bei" can match
    // through pinyin. An empty query matches every city with at least one non-null field. groupBy
    // keeps provinces in first-appearance order, and cities without a province fall into a ""
    // group.
    val groups = remember(query, state.cityCatalog) {
        state.cityCatalog
            .filter { city ->
                listOfNotNull(city.name, city.code, city.provinceName, city.pinyin).any { it.contains(query, ignoreCase = true) }
            }
            .groupBy { it.provinceName.orEmpty() }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = Spacing.l),
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        // Branch order matters: loading wins over error, error wins over an empty catalog, and the
        // search field only appears once a non-empty catalog exists.
        when {
            state.cityCatalogLoading -> BoxStatus { CircularProgressIndicator(strokeWidth = 2.dp) }
            state.cityCatalogError -> {
                Text("城市列表加载失败", color = ink2)
                TextButton(onClick = onRetry) { Text("重试") }
            }
            state.cityCatalog.isEmpty() -> Text("暂无可切换的城市", color = ink2)
            else -> {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("搜索城市") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (groups.isEmpty()) {
                    Text("没有匹配的城市", color = ink2)
                } else {
                    // weight(1f) lets the list fill the height left under the search field inside
                    // the Column.
                    LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        // All groups share one LazyColumn, so every item key must be unique across
                        // the whole list. City codes are used directly, and headers are prefixed
                        // with "province-" so they cannot collide with codes.
                        groups.forEach { (province, cities) ->
                            if (province.isNotBlank()) {
                                // The blank-province group gets no header. ProvinceHeader returns
                                // a lambda that is invoked with the current LazyItemScope.
                                item("province-$province") { ProvinceHeader(province)(this) }
                            }
                            // CityItemContent likewise returns a function that takes the item
                            // scope and the index within this province's list.
                            items(cities.size, key = { cities[it].code }) { index ->
                                CityItemContent(cities, onSelect, state)(this, index)
                            }
                        }
                    }
                }
            }
        }
    }
}

// ─── NearbyDegradeBar ─────────────────────────────────────

@Composable
internal fun NearbyDegradeBar(
    state: ActivitiesUiState,
    onRetry: () -> Unit,
    onRequestPermission: () -> Unit,
) {
    // The banner uses fixed amber colours rather than design-system tokens, for both the
    // background and the text and icon tint.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.l)
            .background(Color(0xFFFFF4E5), RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(imageVector = Icons.Outlined.LocationOff, contentDescription = null, modifier = Modifier.width(20.dp), tint = Color(0xFFB26A00))
        Spacer(Modifier.width(8.dp))
        // NeedPermission gets the permission message. Failed is mapped by its reason. Any other
        // state yields a null reason through the safe cast and reuses the permission message.
        // Because this `when` is an expression on an enum, adding a LocationFailure value forces a
        // new branch here.
        val text = if (state.location == ActivityLocationState.NeedPermission) {
            "无法定位，请授权或改看全市"
        } else {
            when ((state.location as? ActivityLocationState.Failed)?.reason) {
                LocationFailure.SYSTEM_DISABLED -> "系统定位未开启，开启后重试"
                LocationFailure.OFFLINE -> "网络不可用，可先看全市"
                LocationFailure.KEY_AUTH -> "高德定位配置异常，可先看全市"
                LocationFailure.SERVICE_UNAVAILABLE -> "定位服务暂不可用，可稍后重试"
                LocationFailure.TIMEOUT -> "定位超时，可重试或改看全市"
                LocationFailure.NO_CITY -> "未识别当前位置，可重试或改看全市"
                LocationFailure.UNAVAILABLE -> "定位失败，请重试或改看全市"
                null -> "无法定位，请授权或改看全市"
            }
        }
        Text(text, modifier = Modifier.weight(1f), color = Color(0xFFB26A00), fontSize = 13.sp)
        // The label and the click handler use the same test: "去授权" launches the permission
        // request, and every other state calls onRetry.
        val actionText = if (state.location is ActivityLocationState.NeedPermission) "去授权" else "重试"
        Text(
            actionText,
            color = Color(0xFFB26A00),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.clickable {
                // The click target is the action text only, padded 8dp from the message, not the
                // whole banner.
                if (state.location is ActivityLocationState.NeedPermission) onRequestPermission() else onRetry()
            }.padding(start = 8.dp),
        )
    }
}

// ─── ActivityRow ──────────────────────────────────────────

@Composable
fun ActivityRow(item: ActivityItem, onClick: () -> Unit) {
    // Clip comes before background and clickable, so the ripple and the cover photo both stay
    // inside the 16dp rounded corners.
    val rowShape = RoundedCornerShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(rowShape)
            .background(warmCard)
            .border(1.dp, warmLine, rowShape)
            .clickable(onClick = onClick, role = Role.Button),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The cover spans the full card width at a fixed 128dp height, above the text block.
        ActivityVenuePhoto(
            coverUrl = item.coverUrl,
            modifier = Modifier
                .fillMaxWidth()
                .height(128.dp),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The badge text comes from activityFeeLabels keyed by feeStatus. An unmapped or null
            // status shows "费用待确认".
            val feeText = activityFeeLabels[item.feeStatus] ?: "费用待确认"
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.s),
                verticalAlignment = Alignment.Top,
            ) {
                // The title takes the remaining width. The fee badge beside it keeps its natural
                // size, capped at 96dp.
                Text(
                    text = item.title,
                    color = warmInk,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = feeText,
                    color = warmAction,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    style = RennolixType.micro,
                    modifier = Modifier
                        .widthIn(max = 96.dp)
                        .background(warmOrangeSoft, RoundedCornerShape(6.dp))
                        .padding(horizontal = 7.dp, vertical = 4.dp),
                )
            }

            // Schedule fallback chain: non-blank scheduleText, else startAt formatted as "MM-dd
            // HH:mm", else "时间待确认".
            ActivityRowMeta(
                icon = Icons.Outlined.Schedule,
                text = item.scheduleText?.takeIf { it.isNotBlank() } ?: formatStartAt(item.startAt) ?: "时间待确认",
            )

            // With both an address and a distance, the distance trails the address. With only a
            // distance, it becomes the row text. With neither, the location row is omitted.
            val secondaryText = item.addressText.trim()
            val distanceText = formatDistanceMeters(item.distanceM)?.let { "距你 $it" }
            if (secondaryText.isNotEmpty()) {
                ActivityRowMeta(
                    icon = Icons.Outlined.LocationOn,
                    text = secondaryText,
                    trailingText = distanceText,
                )
            } else if (distanceText != null) {
                ActivityRowMeta(icon = Icons.Outlined.LocationOn, text = distanceText)
            }

            // The category falls back from categoryLabel to the label map to "其他". The source part
            // is dropped when it is unmapped. feeText is only appended when it is non-blank and
            // differs from the badge, so "免费" is never shown twice. With category "运动", no source
            // label and feeText equal to the badge, the line is just "运动".
            val categoryText = item.categoryLabel ?: ActivityCategoryLabels[item.category] ?: "其他"
            val descriptiveFeeText = item.feeText?.trim()?.takeIf { it.isNotEmpty() && it != feeText }
            val tagText = listOfNotNull(
                categoryText,
                ActivitySourceLabels[item.sourceType],
                descriptiveFeeText,
            ).joinToString(" · ")
            Text(
                text = tagText,
                color = warmInk2,
                style = RennolixType.micro,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The summary line only appears for a non-blank summary.
            item.summary?.takeIf { it.isNotBlank() }?.let { summary ->
                Text(
                    text = summary,
                    color = warmInk2,
                    style = RennolixType.caption,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * One icon-and-text meta line. The main text is weighted and wraps to two lines, while the
 * optional trailing text is unweighted and keeps its full width at the end.
 */
@Composable
private fun ActivityRowMeta(
    icon: ImageVector,
    text: String,
    trailingText: String? = null,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = warmAction)
        Text(
            text = text,
            color = warmInk2,
            style = RennolixType.caption,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        if (trailingText != null) {
            Text(
                text = trailingText,
                color = warmAction,
                fontWeight = FontWeight.SemiBold,
                style = RennolixType.caption,
            )
        }
    }
}

/**
 * Parses an ISO-8601 date-time with an offset and keeps the offset's own wall-clock time, without
 * converting to the device zone. A null input, or any parse failure, returns null so callers can
 * fall back.
 */
fun formatStartAt(startAt: String?): String? {
    if (startAt == null) return null
    return try {
        OffsetDateTime.parse(startAt).let {
            // Zero-padded month, day, hour and minute, for example month 3, day 7, 9:05 becomes
            // "03-07 09:05".
            String.format("%02d-%02d %02d:%02d", it.monthValue, it.dayOfMonth, it.hour, it.minute)
        }
    } catch (_: Throwable) { null }
}

/**
 * A full-width, centred holder with extra vertical padding, used here for the city catalog's
 * loading spinner.
 */
@Composable
internal fun BoxStatus(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.l, vertical = Spacing.xl),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}
