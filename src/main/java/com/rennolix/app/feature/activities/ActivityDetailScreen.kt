/*
 * Renders the detail page for one activity, identified by publicId. The screen asks the detail
 * view model to load that activity. It then shows a spinner until a detail value arrives, a
 * not-found message if the model flags one, or the scrollable body. The body stacks a cover photo,
 * a heading, a time/fee/place summary, an address row that can hand off to map apps, an optional
 * description, and registration and source info, with a chat button pinned below the scroll area.
 * Favorites go through a separate view model: the heart reads its saved ids and toggles a
 * list-item copy built from the loaded detail.
 */
package com.rennolix.app.feature.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.network.ActivityDetailData
import com.rennolix.app.core.network.ActivityItem
import com.rennolix.app.core.network.ActivityCategoryLabels
import com.rennolix.app.core.network.ActivitySourceLabels

/**
 * Entry composable for the detail route. Both view models default to Hilt-provided instances, so
 * callers can inject their own. The chat and place callbacks default to no-ops, so omitting them
 * leaves those buttons inert rather than failing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActivityDetailScreen(
    publicId: String,
    onBack: () -> Unit,
    detailViewModel: ActivityDetailViewModel = hiltViewModel(),
    onOpenChat: (String, String) -> Unit = { _, _ -> },
    onOpenPlace: (String) -> Unit = {},
    favoritesViewModel: ActivityFavoritesViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, so these
    // three values stop updating while the screen is in the background.
    val favorites by favoritesViewModel.state.collectAsStateWithLifecycle()
    val detail by detailViewModel.detail.collectAsStateWithLifecycle()
    val notFound by detailViewModel.notFound.collectAsStateWithLifecycle()

    // Keyed on publicId, so load runs once when the screen enters composition and again only if a
    // different id is passed. Ordinary recompositions do not trigger a reload.
    LaunchedEffect(publicId) {
        detailViewModel.load(publicId)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "活动详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    val item = detail?.toFavoriteItem()
                    val favorited = publicId in favorites.savedIds
                    IconButton(
                        onClick = {
                            item?.let { favoritesViewModel.toggle(it) }
                        },
                        enabled = item != null,
                    ) {
                        // The filled heart depends only on whether publicId is in savedIds, not on
                        // whether the detail has loaded. A saved activity can therefore show a
                        // filled heart while the button is still disabled, because item is null
                        // until detail arrives.
                        Icon(
                            imageVector = if (favorited) {
                                Icons.Filled.Favorite
                            } else {
                                Icons.Outlined.FavoriteBorder
                            },
                            contentDescription = if (favorited) "取消喜欢活动" else "喜欢活动",
                            tint = if (favorited) warmAction else warmInk2,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                    titleContentColor = warmInk,
                ),
            )
        },
        containerColor = warmBase,
    ) { padding ->
        val loaded = detail
        // detail is a delegated property, so it is copied into loaded to allow the smart cast.
        // Branch order matters: a non-null detail wins even if notFound is also true. notFound
        // wins over the spinner, and the spinner covers every remaining case.
        when {
            loaded != null -> DetailBody(
                data = loaded,
                modifier = Modifier.padding(padding),
                onOpenChat = onOpenChat,
                onOpenPlace = onOpenPlace,
            )
            notFound -> Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = "活动不存在或未上架", color = warmInk2)
            }
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Copies only the list-level fields into an ActivityItem for the favorites model. Detail-only
 * fields such as the description, coordinates, placeId, registration data and source links are not
 * carried over.
 */
private fun ActivityDetailData.toFavoriteItem(): ActivityItem =
    ActivityItem(
        publicId = publicId,
        title = title,
        category = category,
        coverUrl = coverUrl,
        addressText = addressText,
        startAt = startAt,
        scheduleText = scheduleText,
        feeStatus = feeStatus,
        feeText = feeText,
        categoryLabel = categoryLabel,
        sourceType = sourceType,
    )

/**
 * Public so it can be used outside this screen. It takes a fully loaded ActivityDetailData and
 * owns no loading state of its own.
 */
@Composable
fun DetailBody(
    data: ActivityDetailData,
    modifier: Modifier = Modifier,
    onOpenChat: (String, String) -> Unit,
    onOpenPlace: (String) -> Unit = {},
) {
    val uriHandler = LocalUriHandler.current
    // Picks the description text: detail if it is non-blank, otherwise summary if it is non-blank,
    // otherwise null. For example, detail = "  " and summary = "Run" gives "Run". The same value
    // is passed to the heading so that it can avoid repeating the summary.
    val detail = data.detail?.takeIf(String::isNotBlank) ?: data.summary?.takeIf(String::isNotBlank)
    Column(modifier.fillMaxSize()) {
        // weight(1f) gives the scrolling column all height left over after the bottom Surface.
        // Without it the scroll area would measure unbounded and push the chat button off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.l, vertical = Spacing.s),
            verticalArrangement = Arrangement.spacedBy(Spacing.m),
        ) {
            ActivityVenuePhoto(
                data.coverUrl,
                Modifier.fillMaxWidth().height(176.dp),
            )
            ActivityDetailHeading(data, detail)
            ActivityDetailSummary(data)
            ActivityDetailCard {
                // When ActivityMapDestination.from returns null, a plain address row with a dash
                // is shown instead, and it has no map action.
                val mapDestination = ActivityMapDestination.from(data.addressText, data.lat, data.lng)
                if (mapDestination != null) {
                    ActivityMapAddress(mapDestination)
                } else {
                    DetailField("地址", "—")
                }
                // The venue button appears only when placeId is non-null, and it hands that id to
                // onOpenPlace.
                data.placeId?.let { placeId ->
                    TextButton(onClick = { onOpenPlace(placeId) }) {
                        Text("查看场地")
                    }
                }
            }
            // detail here is the description chosen above. When both detail and summary are blank,
            // the whole card is skipped.
            if (detail != null) {
                ActivityDetailCard {
                    Text(text = "活动介绍", color = warmInk, style = RennolixType.cardTitle)
                    Text(text = detail, color = warmInk2, style = RennolixType.body)
                }
            }
            ActivityDetailCard {
                data.registrationText?.takeIf(String::isNotBlank)?.let { DetailField("参加方式", it) }
                val registrationUrl = data.registrationUrl?.takeIf { it.startsWith("https://", ignoreCase = true) }
                if (registrationUrl != null) {
                    // runCatching swallows any exception from openUri, so a link that cannot be
                    // opened fails silently with no message.
                    TextButton(
                        onClick = { runCatching { uriHandler.openUri(registrationUrl) } },
                    ) { Text("前往报名") }
                }
                // The organizer row appears only when organizerName is non-null. A blank name
                // still renders an empty row here, unlike registrationText, which is filtered for
                // blank.
                data.organizerName?.let { DetailField("主办方", it) }
                DetailField("来源", sourceLabel(data))
                // The source URL is shown as clickable caption text and opened without the https
                // check applied to registrationUrl. The image-credit button below uses
                // coverCreditUrl when present, else activityPhotoCreditsUrl(coverUrl), and appears
                // only if one of them is non-null.
                data.sourceUrl?.let { sourceUrl ->
                    Text(
                        text = "原文来源：$sourceUrl",
                        color = warmAction,
                        style = RennolixType.caption,
                        modifier = Modifier
                            .clickable(role = Role.Button) { runCatching { uriHandler.openUri(sourceUrl) } }
                            .padding(vertical = Spacing.s),
                    )
                }
                (data.coverCreditUrl ?: activityPhotoCreditsUrl(data.coverUrl))?.let { creditUrl ->
                    TextButton(
                        onClick = { runCatching { uriHandler.openUri(creditUrl) } },
                    ) { Text("图片来源") }
                }
            }
        }
        // Lies outside the scrolling column, so the chat button stays visible at all scroll
        // positions. It passes the activity's publicId and title to onOpenChat.
        Surface(color = warmCard, shadowElevation = 2.dp) {
            Button(
                onClick = { onOpenChat(data.publicId, data.title) },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = warmAction,
                    contentColor = warmCard,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.l, vertical = Spacing.s)
                    .heightIn(min = 48.dp),
            ) { Text("问这个活动") }
        }
    }
}

/**
 * Draws the category chip, title, an optional short summary and hashtag-style interest tags.
 * detail is the description chosen in DetailBody.
 */
@Composable
private fun ActivityDetailHeading(data: ActivityDetailData, detail: String?) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        // The chip text falls back in order: the server-provided categoryLabel, then a lookup of
        // the category code in ActivityCategoryLabels, then a fixed default label.
        Text(
            text = data.categoryLabel ?: ActivityCategoryLabels[data.category] ?: "其他",
            color = warmAction,
            style = RennolixType.caption,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .background(warmOrangeSoft, RoundedCornerShape(6.dp))
                .padding(horizontal = Spacing.s, vertical = Spacing.xs),
        )
        Text(text = data.title, color = warmInk, fontSize = 23.sp, fontWeight = FontWeight.Bold)
        // The summary is shown only when it is non-blank and differs from the chosen description.
        // If DetailBody fell back to the summary as the description, the two strings are equal and
        // the heading hides it, so it is not printed twice.
        data.summary?.takeIf { it.isNotBlank() && it != detail }?.let {
            Text(
                text = it,
                color = warmInk2,
                style = RennolixType.body,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Each tag gets a leading # and the tags are joined with spaces, so ["music", "kids"]
        // becomes "#music #kids".
        if (data.interestTags.isNotEmpty()) {
            Text(
                text = data.interestTags.joinToString(" ") { "#$it" },
                color = warmInk2,
                style = RennolixType.caption,
            )
        }
    }
}

@Composable
private fun ActivityDetailSummary(data: ActivityDetailData) {
    // The time text falls back in order: a non-blank scheduleText, then formatStartAt(startAt),
    // then a fixed label, used when that call returns null.
    val time = data.scheduleText?.takeIf(String::isNotBlank) ?: formatStartAt(data.startAt) ?: "长期进行"
    val fee = activityFeeLabel(data.feeStatus, data.feeText)
    // addressText is trimmed first, so an address made only of whitespace shows the placeholder
    // instead of a blank cell.
    val place = data.addressText.trim().ifBlank { "地址待确认" }
    ActivityDetailCard {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // At 360dp or wider the three facts sit in one row; narrower widths stack them. In the
            // row, the weights 0.95, 0.7 and 1.35 sum to 3.0, so after the two gaps the place gets
            // 45% of the width, time about 31.7% and fee about 23.3%.
            if (maxWidth >= 360.dp) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.m)) {
                    ActivitySummaryFact("时间", time, Modifier.weight(0.95f))
                    ActivitySummaryFact("费用", fee, Modifier.weight(0.7f))
                    ActivitySummaryFact("地点", place, Modifier.weight(1.35f), maxLines = 2)
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
                    ActivitySummaryFact("时间", time, Modifier.fillMaxWidth())
                    ActivitySummaryFact("费用", fee, Modifier.fillMaxWidth())
                    ActivitySummaryFact("地点", place, Modifier.fillMaxWidth(), maxLines = 2)
                }
            }
        }
    }
}

/**
 * maxLines defaults to Int.MAX_VALUE, meaning no limit. Only the place fact passes 2, and longer
 * values are cut with an ellipsis.
 */
@Composable
private fun ActivitySummaryFact(
    label: String,
    value: String,
    modifier: Modifier,
    maxLines: Int = Int.MAX_VALUE,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        Text(text = label, color = warmInk2, style = RennolixType.caption)
        Text(
            text = value,
            color = warmInk,
            style = RennolixType.body,
            fontWeight = FontWeight.SemiBold,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shared card container: full width, rounded 14dp background and border, inner padding, and
 * Spacing.s between children. All detail sections use it.
 */
@Composable
private fun ActivityDetailCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
        modifier = Modifier
            .fillMaxWidth()
            .background(warmCard, RoundedCornerShape(14.dp))
            .border(1.dp, warmLine, RoundedCornerShape(14.dp))
            .padding(Spacing.m),
        content = content,
    )
}

/**
 * Shows the address as one tappable row that opens a map chooser dialog. choosingMap is held in
 * rememberSaveable, so an open dialog stays open across configuration changes such as rotation.
 */
@Composable
private fun ActivityMapAddress(destination: ActivityMapDestination) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    var choosingMap by rememberSaveable { mutableStateOf(false) }

    // Closes the dialog before launching the app intent. If the launch throws
    // ActivityNotFoundException or SecurityException, it falls back to the web map; any other
    // exception is not caught.
    fun openMap(intent: Intent) {
        choosingMap = false
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            openWebMap(uriHandler, destination, context)
        } catch (_: SecurityException) {
            openWebMap(uriHandler, destination, context)
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                role = Role.Button,
                onClickLabel = "选择地图",
                onClick = { choosingMap = true },
            )
            .heightIn(min = 48.dp)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(text = "地址", color = warmInk2, style = RennolixType.caption)
        Text(
            text = destination.address,
            color = warmInk,
            style = RennolixType.body,
            modifier = Modifier.weight(1f),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Outlined.LocationOn,
                contentDescription = null,
                tint = warmAction,
                modifier = Modifier.width(18.dp),
            )
            Text(text = "导航", color = warmAction, style = RennolixType.caption, fontWeight = FontWeight.SemiBold)
        }
    }

    // Each app option is shown only when its package-targeted intent resolves to an activity on
    // the device. The web option is always present, so the dialog offers at least one choice.
    if (choosingMap) {
        val amapIntent = Intent(Intent.ACTION_VIEW, destination.amapUri).setPackage("com.autonavi.minimap")
        val baiduIntent = Intent(Intent.ACTION_VIEW, destination.baiduUri).setPackage("com.baidu.BaiduMap")
        AlertDialog(
            onDismissRequest = { choosingMap = false },
            title = { Text("选择地图") },
            text = {
                Column {
                    if (amapIntent.resolveActivity(context.packageManager) != null) {
                        TextButton(onClick = { openMap(amapIntent) }) { Text("高德地图") }
                    }
                    if (baiduIntent.resolveActivity(context.packageManager) != null) {
                        TextButton(onClick = { openMap(baiduIntent) }) { Text("百度地图") }
                    }
                    TextButton(
                        onClick = {
                            choosingMap = false
                            openWebMap(uriHandler, destination, context)
                        },
                    ) { Text("网页地图") }
                }
            },
            confirmButton = {
                TextButton(onClick = { choosingMap = false }) { Text("取消") }
            },
        )
    }
}

/**
 * Compose's Android UriHandler reports a URI it cannot launch as IllegalArgumentException. That
 * case is turned into a short toast; other exceptions still propagate.
 */
private fun openWebMap(
    uriHandler: androidx.compose.ui.platform.UriHandler,
    destination: ActivityMapDestination,
    context: Context,
) {
    try {
        uriHandler.openUri(destination.webUri.toString())
    } catch (_: IllegalArgumentException) {
        Toast.makeText(context, "无法打开地图", Toast.LENGTH_SHORT).show()
    }
}

/**
 * A caption label plus a weighted value. The value takes the remaining row width and wraps onto
 * further lines instead of truncating.
 */
@Composable
private fun DetailField(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s), verticalAlignment = Alignment.Top) {
        Text(text = label, color = warmInk2, style = RennolixType.caption)
        Text(text = value, color = warmInk, style = RennolixType.body, modifier = Modifier.weight(1f))
    }
}

/**
 * Looks up sourceType in ActivitySourceLabels. On a miss it shows the raw sourceType, and it uses
 * a fixed unknown-source label when sourceType is null or blank.
 */
private fun sourceLabel(data: ActivityDetailData): String =
    ActivitySourceLabels[data.sourceType] ?: data.sourceType.orEmpty().ifBlank { "未知来源" }
