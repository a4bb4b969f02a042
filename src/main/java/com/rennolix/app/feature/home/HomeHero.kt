/*
 * Draws the home screen's hero carousel of recommended activities and project opportunities, along
 * with a rotating broadcast strip below it. HomeRecommendationCarousel owns a pager whose page
 * count follows the current list. A LaunchedEffect drives autoplay and restarts whenever the list,
 * the settled page, a drag, a press or a dot tap changes. Each page is drawn by HomeActivityPage
 * or HomeOpportunityPage depending on the recommendation's type, and the header actions use
 * HeroLink. HomeBroadcast cycles its own index on a timer, and the whole row opens feedback.
 */
package com.rennolix.app.feature.home

import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.rennolix.app.core.designsystem.SkeletonBlock
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.network.resolveCoverUrl
import com.rennolix.app.feature.activities.activityFeeLabel
import com.rennolix.app.feature.activities.formatDistanceMeters
import com.rennolix.app.feature.industry.projectDeadline
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val HeroShape = RoundedCornerShape(20.dp)
/**
 * Milliseconds the autoplay effect waits before advancing. Because the effect relaunches on every
 * key change, this counts from the last settle or interaction, not on a fixed clock.
 */
private const val HOME_CAROUSEL_INTERVAL = 5_000L

private val OpportunityLight = Color(0xFFE0EDDB)

@Composable
fun HomeRecommendationCarousel(
    recommendations: List<HomeRecommendation>,
    loading: Boolean,
    error: Boolean,
    autoplay: Boolean,
    onOpenItem: (HomeRecommendation) -> Unit,
    onOpenMore: (HomeRecommendationChannel) -> Unit,
    onPreferences: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // pageCount is a lambda that reads recommendations on every query, so a new list changes the
    // page count without recreating the state. currentPage can briefly point past the end of a
    // shorter list, which is why reads below use getOrNull.
    val pagerState =
        rememberPagerState(
            initialPage = 0,
            pageCount = { recommendations.size },
        )
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsStateWithLifecycle()
    // Autoplay is allowed only while the lifecycle is RESUMED and the system animator duration
    // scale is above 0, with 1f assumed when the setting is absent. The setting is not observed:
    // it is re-read only when the context or lifecycle state changes, for example on returning to
    // the foreground.
    val animationsEnabled = remember(context, lifecycleState) {
        lifecycleState == Lifecycle.State.RESUMED &&
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) > 0f
    }
    val dragging by pagerState.interactionSource.collectIsDraggedAsState()
    // holding is true while a pointer is down anywhere on the carousel. It is set by the
    // pointerInput block below.
    val holding = remember { mutableStateOf(false) }
    // This counter carries no meaning of its own. A dot tap increments it only so that the
    // autoplay effect, which uses it as a key, cancels its pending delay and starts counting
    // again.
    val control = remember { mutableIntStateOf(0) }
    // The list of keys is rebuilt only when a new list instance arrives. Used as an effect key, it
    // restarts the timer when the content actually changes.
    val keys = remember(recommendations) { recommendations.map { it.key } }
    // Any key change cancels the running delay and relaunches. The effect exits at once when
    // autoplay is off, animations are disabled, there are fewer than two items, or the user is
    // dragging or pressing. Once the interval passes, the last page wraps to 0. For example, with
    // 3 items and settledPage 2, which is at least lastIndex 2, it calls scrollToPage(0). The
    // resulting settledPage change relaunches the effect for the next cycle.
    LaunchedEffect(autoplay, animationsEnabled, keys, pagerState.settledPage, dragging, holding.value, control.intValue) {
        if (!autoplay || !animationsEnabled || keys.size < 2 || dragging || holding.value) return@LaunchedEffect
        delay(HOME_CAROUSEL_INTERVAL)
        // isScrollInProgress is not an effect key. If a scroll is under way here, autoplay stays
        // idle until settledPage or another key changes, which normally happens when that scroll
        // settles.
        if (pagerState.isScrollInProgress) return@LaunchedEffect
        if (pagerState.settledPage >= keys.lastIndex) pagerState.scrollToPage(0) else pagerState.animateScrollToPage(pagerState.settledPage + 1)
    }

    // current follows currentPage, which changes mid-swipe. It falls back to the last item when
    // the index is past the end, and it is null only for an empty list. settled changes only after
    // a swipe ends, so the background image does not flicker during a drag.
    val current = recommendations.getOrNull(pagerState.currentPage) ?: recommendations.lastOrNull()
    val settled = recommendations.getOrNull(pagerState.settledPage) ?: current
    // With no recommendations, the header's more-link falls back to the Activities channel.
    val channel = current?.channel ?: HomeRecommendationChannel.Activities
    val railPadding = 14.dp
    val dotCell = 14.dp

    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(HeroShape)
                .background(Color(0xFF163C36))
                .pointerInput(Unit) {
                    // Pause autoplay while a finger rests on the carousel.
                    awaitEachGesture {
                        // requireUnconsumed = false lets presses that the pager consumes for its
                        // own scrolling still count as holding. The flag is cleared on either up
                        // or cancel, so an interrupted gesture does not leave autoplay paused.
                        awaitFirstDown(requireUnconsumed = false)
                        holding.value = true
                        waitForUpOrCancellation()
                        holding.value = false
                    }
                },
    ) {
        // The backdrop image comes from the settled page. An Activity shows its cover only when
        // resolveCoverUrl returns a non-null URL. An Opportunity shows the bundled rooftop
        // drawable only for topic "SOLAR". Every other case leaves just the solid background.
        when (val visible = settled) {
            is HomeRecommendation.Activity ->
                resolveCoverUrl(visible.item.coverUrl)?.let { imageUrl ->
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            is HomeRecommendation.Opportunity ->
                if (visible.pick.item.topic == "SOLAR") {
                    Image(
                        painter = painterResource(com.rennolix.app.R.drawable.industry_rooftop_solar),
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            null -> Unit
        }
        // This gradient layer is declared after the image and before the text column, so it is
        // drawn over the image and beneath the text.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color(0xF2153932),
                            Color(0xCA213EA2),
                        ),
                    ),
                ),
        )
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 158.dp)
                    .padding(horizontal = railPadding, vertical = 5.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "为你推荐",
                    modifier = Modifier.weight(1f),
                    color = OpportunityLight,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                HeroLink("调整推荐", onPreferences)
                // The target channel is read again from currentPage at click time, so the tap goes
                // to the page shown at that moment. The label itself uses the channel captured
                // during composition.
                HeroLink(channel.moreLabel, { onOpenMore(recommendations.getOrNull(pagerState.currentPage)?.channel ?: channel) })
            }
            if (recommendations.isNotEmpty()) {
                // Setting beyondViewportPageCount to lastIndex keeps every other page composed;
                // with n items, n-1 covers all of them. Keying pages by recommendation key keeps
                // each page's state with its item when the list reorders. Swiping is turned off
                // for a single item.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth().testTag("home-opportunity-pager"),
                    beyondViewportPageCount = recommendations.lastIndex,
                    verticalAlignment = Alignment.Top,
                    key = { recommendations[it].key },
                    userScrollEnabled = recommendations.size > 1,
                ) { page ->
                    when (val item = recommendations[page]) {
                        is HomeRecommendation.Activity -> HomeActivityPage(item) { onOpenItem(item) }
                        is HomeRecommendation.Opportunity -> HomeOpportunityPage(item.pick, { onOpenItem(item) })
                    }
                }
                // Dots appear only when there are at least two items, matching the condition under
                // which swiping is enabled.
                if (recommendations.size > 1) {
                    Row(
                        modifier =
                            Modifier
                                .align(Alignment.CenterHorizontally)
                                .selectableGroup(),
                        verticalAlignment = Alignment.Top,
                    ) {
                        recommendations.indices.forEach { index ->
                            val selected = index == pagerState.currentPage.coerceAtMost(recommendations.lastIndex)
                            // Each dot is a 14 by 26 dp selectable cell around a 6 dp circle,
                            // which makes the tap target larger than the visible mark. A tap bumps
                            // control first, restarting the autoplay timer, and then animates to
                            // that index.
                            Box(
                                modifier =
                                    Modifier
                                        .size(dotCell, 26.dp)
                                        .clip(CircleShape)
                                        .semantics {
                                            contentDescription = "第 ${index + 1} 条推荐"
                                        }
                                        .selectable(
                                            selected = selected,
                                            role = Role.Tab,
                                            onClick = {
                                                control.intValue += 1
                                                scope.launch { pagerState.animateScrollToPage(index) }
                                            },
                                        ),
                                contentAlignment = Alignment.Center,
                            ) {
                                Box(
                                    Modifier
                                        .size(6.dp)
                                        .background(
                                            Color.White.copy(alpha = if (selected) 0.92f else 0.38f),
                                            CircleShape,
                                        ),
                                )
                            }
                        }
                    }
                }
            } else {
                // This branch runs only for an empty list, and loading is checked before error. If
                // both flags are true, the loading text is shown and the retry link is hidden.
                when {
                loading -> Text("正在加载推荐…", modifier = Modifier.padding(vertical = 14.dp), color = OpportunityLight, fontSize = 13.sp)
                error -> {
                    Text("暂时无法加载推荐", color = OpportunityLight, fontSize = 14.sp)
                    HeroLink("重新加载", onRefresh)
                }
                else ->
                    Text(
                        "暂时没有可推荐的活动或项目",
                        modifier = Modifier.padding(vertical = 14.dp),
                        color = OpportunityLight,
                        fontSize = 14.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun HomeOpportunityPage(
    pick: HomeOpportunity.Pick,
    onClick: () -> Unit,
) {
    val item = pick.item
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(7.dp))
                .clickable(onClickLabel = "查看详情", role = Role.Button, onClick = onClick)
                .padding(bottom = 9.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The owner is the organization when it is non-blank; otherwise it falls back to
        // sourceName. Null parts of the route label are dropped, then blank ones, before joining
        // with " · ".
        val owner = (item.organization?.takeIf { it.isNotBlank() } ?: item.sourceName)
        val routeLabel =
            listOfNotNull("项目合作", owner, item.region).filter { it.isNotBlank() }.joinToString(" · ")
        if (routeLabel.isNotEmpty()) {
            Text(
                routeLabel,
                color = OpportunityLight,
                fontSize = 11.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            item.title,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp,
            lineHeight = 25.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        // PROJECT items show a deadline and an amount. For example, when documentDeadline is
        // non-blank, lead is true, so that date is formatted with the 领标截止 prefix; otherwise
        // responseDeadline gets 投标截止. A null from projectDeadline, or a blank amountText, drops
        // that part. Other sections show qualification if it is non-blank, else summary, else an
        // empty string, which hides the line.
        val detail =
            if (item.section == "PROJECT") {
                // A document deadline, when present, takes precedence over the response deadline.
                val lead = !item.documentDeadline.isNullOrBlank()
                listOfNotNull(
                    projectDeadline(if (lead) item.documentDeadline else item.responseDeadline, lead)?.let { deadline ->
                        "${if (lead) "领标截止" else "投标截止"} ${listOfNotNull(deadline.date(false), deadline.time).joinToString(" ")}"
                    },
                    item.amountText?.takeIf { it.isNotBlank() },
                ).joinToString(" · ")
            } else {
                item.qualification?.takeIf { it.isNotBlank() } ?: item.summary.orEmpty()
            }
        if (detail.isNotBlank()) {
            Text(
                detail,
                color = Color.White,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The recommendation reason is always shown, even when the other detail lines are hidden.
        Text("推荐理由 · ${pick.reason}", color = Color(0xFFD2E4C6), fontSize = 11.sp)
    }
}

@Composable
private fun HomeActivityPage(
    item: HomeRecommendation.Activity,
    onClick: () -> Unit,
) {
    val activity = item.item
    // listOfNotNull below drops a null distance, so the route line simply omits it.
    val distance = formatDistanceMeters(activity.distanceM)
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(7.dp))
                .clickable(onClickLabel = "查看活动详情", role = Role.Button, onClick = onClick)
                .padding(bottom = 9.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Personal posts show the organizer; nearby activities show the address. Either one is
        // dropped when blank.
        Text(
            listOfNotNull(
                if (item.personal) "个人发布" else "附近活动",
                (if (item.personal) activity.organizer else activity.address).takeIf { it.isNotBlank() },
                distance,
            ).joinToString(" · "),
            color = OpportunityLight,
            fontSize = 11.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            activity.title,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 20.sp,
            lineHeight = 25.sp,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        // The schedule and fee label are joined only after blanks are removed. If both are blank,
        // the detail line is not drawn at all.
        val detail =
            listOf(activity.schedule, activityFeeLabel(activity.feeStatus, activity.feeText)).filter { it.isNotBlank() }.joinToString(" · ")
        if (detail.isNotBlank()) {
            Text(
                detail,
                color = Color.White,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun HeroLink(
    text: String,
    onClick: () -> Unit,
) {
    // Putting clickable before padding makes the horizontal padding part of the tap area. heightIn
    // gives a 40 dp minimum touch height, and wrapContentHeight centres the text vertically inside
    // it.
    Text(
        text,
        modifier =
            Modifier
                .clip(RoundedCornerShape(6.dp))
                .clickable(role = Role.Button, onClick = onClick)
                .heightIn(min = 40.dp)
                .wrapContentHeight(Alignment.CenterVertically)
                .padding(horizontal = 6.dp),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
    )
}

@Composable
fun HomeBroadcast(
    broadcasts: List<HomeBroadcastUi>,
    loading: Boolean,
    onOpenFeedback: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list shows a skeleton while loading and otherwise nothing. Returning early here
    // means the index state and timer below are never created for an empty list.
    if (broadcasts.isEmpty()) {
        if (loading) {
            SkeletonBlock(modifier = modifier.fillMaxWidth().height(28.dp), shape = RoundedCornerShape(12.dp))
        }
        return
    }
    // The index resets to 0 whenever a new list instance arrives, so it stays within range of the
    // list it indexes.
    var index by remember(broadcasts) { mutableIntStateOf(0) }
    // This effect is keyed on the list, so a new list cancels the old loop and starts a fresh one.
    // A single broadcast never rotates.
    LaunchedEffect(broadcasts) {
        if (broadcasts.size <= 1) return@LaunchedEffect
        // The loop runs until the composable leaves composition or the list changes. Every 4200 ms
        // it advances modulo the list size; with 3 items, the index goes 0, 1, 2, 0.
        while (true) {
            delay(4_200)
            index = (index + 1) % broadcasts.size
        }
    }
    // The whole strip, not only the arrow, is one button that calls onOpenFeedback.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(warmOrangeSoft)
                .clickable(role = Role.Button, onClick = onOpenFeedback)
                .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(5.dp).background(warmAction, CircleShape))
        // Only one broadcast is shown at a time, cut to one line with an ellipsis.
        Text(
            broadcasts[index].text,
            modifier = Modifier.weight(1f),
            color = warmInk2,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Icon(
            Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = warmAction,
        )
    }
}
