package com.rennolix.app.feature.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.ItemTypesBadge
import com.rennolix.app.core.designsystem.ListingCover
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixSecondaryButton
import com.rennolix.app.core.designsystem.RennolixShape
import com.rennolix.app.core.designsystem.SectionTitle
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.line
import com.rennolix.app.core.designsystem.rennolixCard
import com.rennolix.app.core.designsystem.safeBottomBar
import com.rennolix.app.core.network.Listing
import com.rennolix.app.core.network.resolveCoverUrl
import com.rennolix.app.core.util.PriceUnits
import com.rennolix.app.core.util.ServiceModes
import com.rennolix.app.feature.chat.rememberChatViewModel
import com.rennolix.app.feature.profile.ListingFavoriteAction
import kotlinx.coroutines.launch

/**
 * 服务详情：展示挂牌信息与验收条款。非本人可下单（可选投保）或咨询服务方；本人可更换或移除封面。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListingDetailScreen(
    onBack: () -> Unit,
    onCreated: (orderId: Long) -> Unit,
    onOpenDm: (sessionId: String) -> Unit,
    model: ListingDetailViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // The inquiry session comes from the shared chat model, which owns the DM sessions.
    val chat = rememberChatViewModel()
    val scope = rememberCoroutineScope()
    var inquiring by remember { mutableStateOf(false) }
    var insure by rememberSaveable { mutableStateOf(false) }

    // Collected once for the screen's life; showSnackbar suspends, so messages queue in order.
    LaunchedEffect(Unit) { model.events.collect { snackbarHostState.showSnackbar(it) } }
    LaunchedEffect(Unit) { model.orderCreated.collect { onCreated(it) } }

    val listing = state.listing
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("服务详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
                    }
                },
                actions = { if (listing != null && !state.isOwner) ListingFavoriteAction(listing.id) },
            )
        },
        // Ordering and inquiry are for other people's listings only.
        bottomBar = {
            if (listing != null && !state.isOwner) {
                Column(Modifier.fillMaxWidth().safeBottomBar()) {
                    HorizontalDivider(color = line)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .toggleable(
                                value = insure,
                                enabled = !state.submitting,
                                role = Role.Checkbox,
                                onValueChange = { insure = it },
                            )
                            .padding(horizontal = Spacing.l),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(checked = insure, onCheckedChange = null, enabled = !state.submitting)
                        Text("下单同时投保服务保障", style = MaterialTheme.typography.bodySmall, color = ink2)
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = Spacing.l, end = Spacing.l, bottom = Spacing.s),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.s),
                    ) {
                        RennolixSecondaryButton(
                            text = if (inquiring) "正在打开…" else "咨询",
                            onClick = {
                                inquiring = true
                                scope.launch {
                                    val result = chat.startInquiry(listing.id)
                                    inquiring = false
                                    result
                                        .onSuccess(onOpenDm)
                                        .onFailure { snackbarHostState.showSnackbar(it.message ?: "网络异常，请稍后重试") }
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !inquiring,
                        )
                        RennolixButton(
                            text = "立即下单",
                            onClick = { model.createOrder(insure) },
                            modifier = Modifier.weight(2f),
                            enabled = state.canOrder,
                            loading = state.submitting,
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            when {
                // A reload keeps the listing already shown; only the first load takes the screen.
                listing == null && state.loading ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                listing == null -> Column(
                    modifier = Modifier.align(Alignment.Center).padding(Spacing.xl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(state.error ?: "服务不存在或已下架", color = ink2)
                    TextButton(onClick = model::load) { Text("重试") }
                }
                else -> ListingDetailBody(listing, state, model)
            }
        }
    }
}

@Composable
private fun ListingDetailBody(
    listing: Listing,
    state: ListingDetailViewModel.UiState,
    model: ListingDetailViewModel,
) {
    val cities = listingCityNames()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Spacing.l),
        verticalArrangement = Arrangement.spacedBy(Spacing.m),
    ) {
        ListingCover(
            imageUrl = resolveCoverUrl(listing.coverUrl),
            contentDescription = listing.title,
            modifier = Modifier.fillMaxWidth().height(200.dp).clip(RennolixShape.lg),
            label = listing.title,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                listing.title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = ink,
            )
            listingStatusLabel(listing, state.paidTaskEnabled)?.let { label ->
                Spacer(Modifier.width(Spacing.s))
                StatusBadge(label, brand)
            }
        }
        Row(verticalAlignment = Alignment.Bottom) {
            // Exactly zero is free and has no unit, as on the market card.
            if (listing.priceCents == 0L) {
                Text("免费", style = MaterialTheme.typography.headlineSmall, color = brand)
            } else {
                MoneyText(listing.priceCents, large = true, color = brand)
                Text(
                    PriceUnits.label(listing.priceUnit),
                    modifier = Modifier.padding(start = 2.dp, bottom = 4.dp),
                    style = MaterialTheme.typography.labelLarge,
                    color = brand,
                )
            }
        }
        // Blank parts are dropped, so a listing with neither mode nor city shows no line.
        val meta = listOfNotNull(
            ServiceModes.label(listing.serviceMode),
            listingCityLabel(listing.cityCode, cities) ?: listing.cityCode,
        ).filter { it.isNotBlank() }.joinToString(" · ")
        if (meta.isNotEmpty()) {
            Text(meta, style = MaterialTheme.typography.bodyMedium, color = ink2)
        }
        listing.description?.takeIf { it.isNotBlank() }?.let { description ->
            Text(description, style = MaterialTheme.typography.bodyMedium, color = ink)
        }
        // A reload that failed while the listing is shown leaves it in place with the reason.
        state.error?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }

        if (listing.acceptanceItems.isNotEmpty()) {
            Column(Modifier.fillMaxWidth().rennolixCard().padding(Spacing.m)) {
                SectionTitle("验收条款")
                listing.acceptanceItems.sortedBy { it.seq }.forEach { item ->
                    Row(
                        modifier = Modifier.padding(vertical = Spacing.xs),
                        verticalAlignment = Alignment.Top,
                    ) {
                        ItemTypesBadge(item.itemType)
                        Spacer(Modifier.width(Spacing.s))
                        Text(item.content, style = MaterialTheme.typography.bodySmall, color = ink)
                    }
                }
            }
        }

        // 本人发布的服务：可更换或移除封面，不能下单。
        if (state.isOwner) {
            Column(
                modifier = Modifier.fillMaxWidth().rennolixCard().padding(Spacing.m),
                verticalArrangement = Arrangement.spacedBy(Spacing.s),
            ) {
                Text("这是你发布的服务", style = MaterialTheme.typography.bodySmall, color = ink2)
                ListingCoverPicker(
                    hasCover = !listing.coverUrl.isNullOrBlank(),
                    uploading = state.coverSaving,
                    enabled = !state.coverSaving,
                    onSelect = model::replaceCover,
                    onClear = model::clearCover,
                )
            }
        }
        Spacer(Modifier.height(Spacing.l))
    }
}
