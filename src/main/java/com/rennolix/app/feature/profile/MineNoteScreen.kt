/*
 * Shows one of five profile subpages, chosen by a MineNote value, inside a shared scaffold with a
 * scrolling column. Loading goes through mineLoad, which keeps loading, error and data in a
 * remembered MineLoad holder and refetches when its key or retry counter changes. MineResult turns
 * that holder into a loading card, an error card with retry, or the caller's content. The
 * favorites and disputes lists key their load on the current page, so MinePager moving the page
 * starts a new fetch. Address changes go through addressEditorSubmit, and the list it returns
 * replaces the loaded data in place.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.network.AddressDraft
import com.rennolix.app.core.network.SavedAddress
import com.rennolix.app.core.network.ServiceSkill
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun MineNoteScreen(
    note: MineNote,
    onBack: () -> Unit,
    onOrders: () -> Unit,
    onFeedback: () -> Unit,
    onListing: (Long) -> Unit,
    onOrder: (Long) -> Unit,
    onMarket: () -> Unit,
    model: PersonalCenterViewModel = hiltViewModel(),
) {
    // Each branch can emit several cards; MinePage stacks them in its scrolling column with 12.dp
    // spacing.
    MinePage(note.title, onBack) {
        when (note) {
            MineNote.SUPPORT -> SupportContent(model, onFeedback, onOrders)
            MineNote.DISPUTE -> DisputeContent(model, onOrders, onOrder)
            MineNote.SKILLS -> SkillsContent(model)
            MineNote.FAVORITES -> FavoritesContent(model, onListing, onMarket)
            MineNote.ADDRESSES -> AddressesContent(model)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MinePage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { MinePageTitle(title) },
                navigationIcon = { MinePageNavigation(onBack) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = warmBase),
            )
        },
        containerColor = warmBase,
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

@Composable
fun MineCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().warmCard(RoundedCornerShape(22.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

@Composable
fun MineAction(label: String, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Button(
        onClick,
        enabled = enabled,
        modifier = modifier.heightIn(min = 44.dp),
        colors = ButtonDefaults.buttonColors(containerColor = warmOrange, contentColor = warmInk),
    ) { Text(label) }
}

// Runs fetch again whenever key changes or retry is bumped.
@Composable
private fun <T> mineLoad(
    key: Any? = Unit,
    fetch: suspend () -> T,
): MineLoad<T> {
    // The holder is not keyed, so it survives key changes, and earlier data stays in it while the
    // new fetch runs.
    val load = remember { MineLoad<T>() }
    // Bumping retry changes an effect key, so the same fetch reruns even when key has not changed.
    LaunchedEffect(key, load.retry) {
        load.loading = true
        load.error = null
        try {
            load.data = fetch()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that an effect cancelled by a key change or by leaving
            // the screen does not show up as a load error.
            throw e
        } catch (e: Exception) {
            // Any earlier data is left in place, but MineResult checks error before data, so it
            // stays hidden behind the error card.
            load.error = mineRequestError(e)
        } finally {
            load.loading = false
        }
    }
    return load
}

@Composable
private fun <T> MineResult(load: MineLoad<T>, content: @Composable (T) -> Unit) {
    // Order matters: loading wins over error, and error wins over data; with none of them set,
    // nothing is drawn.
    when {
        load.loading -> MineCard { LoadingCardContent() }
        load.error != null -> MineCard {
            Text("加载失败", style = RennolixType.cardTitle, color = warmInk)
            Text(load.error ?: "", color = warmInk2)
            TextButton(onClick = { load.retry++ }) { RetryButtonText() }
        }
        else -> load.data?.let { content(it) }
    }
}

@Composable
private fun SupportContent(model: PersonalCenterViewModel, onFeedback: () -> Unit, onOrders: () -> Unit) {
    // There is no key, so support data is fetched once when this content enters composition, plus
    // on each retry. The action card below is shown whatever the load state.
    val load = mineLoad { model.support() }
    MineResult(load) { card ->
        MineCard { SupportCardDetails(card, load) }
    }
    MineCard {
        MineAction("提交意见反馈", onClick = onFeedback)
        TextButton(onClick = onOrders) { OrdersButtonText() }
    }
}

@Composable
private fun SkillsContent(model: PersonalCenterViewModel) {
    val load = mineLoad { model.skills() }
    MineResult(load) { skills ->
        if (skills.isEmpty()) {
            MineCard { EmptySkillsContent() }
            // The early return skips the editor and its remembered state when the list is empty.
            return@MineResult
        }
        val scope = rememberCoroutineScope()
        // Keying on skills resets the selected ids to the server's selected flags each time a new
        // list arrives, for example after a retry.
        var selected by remember(skills) { mutableStateOf(skills.filter(ServiceSkill::selected).map { it.id }.toSet()) }
        var saving by remember { mutableStateOf(false) }
        var error by remember { mutableStateOf<String?>(null) }
        MineCard {
            // The editor receives the state values and their setters, so saving and error state
            // survive recompositions of the card.
            SkillsEditor(skills, scope, load, model, selected, saving, error, onSelected = { selected = it }, onSaving = { saving = it }, onError = { error = it })
        }
    }
}

@Composable
private fun FavoritesContent(model: PersonalCenterViewModel, onListing: (Long) -> Unit, onMarket: () -> Unit) {
    // The page starts at 1 and doubles as the load key, so setting it fetches that page.
    var page by remember { mutableIntStateOf(1) }
    val load = mineLoad(page) { model.favorites(page) }
    MineResult(load) { data ->
        val scope = rememberCoroutineScope()
        // A single busy flag is shared by every listing card and the pager, so page changes are
        // blocked while any card's request runs.
        var busy by remember { mutableStateOf(false) }
        var message by remember { mutableStateOf<String?>(null) }
        message?.let { text -> MineCard { FavoritesMessageCard(text) } }
        if (data.list.isEmpty()) MineCard { FavoritesEmptyContent(onMarket) }
        data.list.forEach { listing ->
            MineCard {
                // Each card gets the page data, the load holder and a page setter, so it can
                // update the list or change page from inside the card.
                FavoritingListingCard(listing, onListing, scope, model, data, load, busy, onBusy = { busy = it }, onMessage = { message = it }, onPage = { page = it })
            }
        }
        MinePager(page, data.pageSize, data.total, !busy) { page = it }
    }
}

@Composable
private fun DisputeContent(model: PersonalCenterViewModel, onOrders: () -> Unit, onOrder: (Long) -> Unit) {
    var page by remember { mutableIntStateOf(1) }
    val load = mineLoad(page) { model.disputes(page) }
    MineCard {
        Text("订单争议", style = RennolixType.cardTitle)
        // This explanatory card is drawn before MineResult, so it stays visible during loading and
        // errors.
        Text("在符合条件的订单详情中发起争议，平台将在处理期间冻结相关款项。", color = warmInk2)
        MineAction("查看订单", onClick = onOrders)
    }
    MineResult(load) { data ->
        if (data.list.isEmpty()) MineCard { EmptyDisputesContent() }
        data.list.forEach { dispute -> MineCard { DisputeCard(dispute, onOrder) } }
        // Disputes have no busy state, so the pager here is always enabled.
        MinePager(page, data.pageSize, data.total) { page = it }
    }
}

@Composable
private fun MinePager(page: Int, pageSize: Int, total: Long, enabled: Boolean = true, onPage: (Int) -> Unit) {
    // A single page needs no pager.
    if (page == 1 && total <= pageSize) return
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton({ onPage(page - 1) }, enabled = enabled && page > 1) { PreviousPageLabel() }
        Text("第 $page 页")
        // Next is enabled while the items through this page are fewer than total: with size 20 and
        // total 45, page 2 gives 40 < 45 (enabled) and page 3 gives 60 < 45 (disabled). The toLong
        // keeps the product from overflowing Int.
        TextButton({ onPage(page + 1) }, enabled = enabled && page.toLong() * pageSize < total) { NextPageLabel() }
    }
}

@Composable
private fun AddressesContent(model: PersonalCenterViewModel) {
    val load = mineLoad { model.addresses() }
    MineResult(load) { addresses ->
        var editor by remember { mutableStateOf(false) }
        // A null editing value means the editor opens for a new address.
        var editing by remember { mutableStateOf<SavedAddress?>(null) }
        if (addresses.isEmpty()) MineCard { EmptyAddressesContent() }
        addresses.forEach { address ->
            MineCard { AddressCard(address) { editing = address; editor = true } }
        }
        MineAction("新增地址", onClick = { editing = null; editor = true })
        // Passing addresses.isEmpty() makes the first new address default. onSaved puts the list
        // returned by the server into load.data instead of refetching.
        if (editor) AddressEditor(editing, addresses.isEmpty(), model, onDismiss = { editor = false }, onSaved = { load.data = it; editor = false })
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddressEditor(
    address: SavedAddress?,
    first: Boolean,
    model: PersonalCenterViewModel,
    onDismiss: () -> Unit,
    onSaved: (List<SavedAddress>) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keying on address rebuilds the draft when the editor opens for a different address. A new
    // address starts from AddressDraft with isDefault set to first.
    val draft = remember(address) { mutableStateOf(address?.draft() ?: AddressDraft(isDefault = first)) }
    val busy = remember { mutableStateOf(false) }
    val confirmingDelete = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Dismissal is ignored while a request is running, so the sheet stays open until the result or
    // error arrives.
    ModalBottomSheet({ if (!busy.value) onDismiss() }, containerColor = warmBase) {
        AddressEditorContent(address, draft, busy, first, error, scope, onSaved, model, onDismiss, confirmingDelete)
    }
    // The delete dialog only appears for an existing address.
    if (confirmingDelete.value && address != null) AlertDialog(
        onDismissRequest = { confirmingDelete.value = false },
        confirmButton = { TextButton({ confirmingDelete.value = false; addressEditorSubmit(scope, busy, error, onSaved) { model.deleteAddress(address.id) } }) { DeleteConfirmLabel() } },
        dismissButton = { TextButton({ confirmingDelete.value = false }) { DeleteCancelLabel() } },
        title = { DeleteAddressTitle() },
    )
}

internal fun addressEditorSubmit(
    scope: kotlinx.coroutines.CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    onSaved: (List<SavedAddress>) -> Unit,
    request: suspend () -> List<SavedAddress>,
) {
    // busy is set synchronously before launching, so a second tap in the same frame returns here
    // instead of sending a duplicate request.
    if (busy.value) return
    busy.value = true
    error.value = null
    scope.launch {
        try {
            // onSaved runs only on success; in AddressesContent it also closes the editor.
            onSaved(request())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The error stays in shared state for the editor content to show, and busy is cleared
            // in finally on every path.
            error.value = mineRequestError(e)
        } finally {
            busy.value = false
        }
    }
}

@Composable
internal fun AddressField(label: String, value: String, limit: Int, enabled: Boolean, onValue: (String) -> Unit) {
    // Input past the limit is cut rather than rejected: with limit 5, entering "abcdef" stores
    // "abcde".
    OutlinedTextField(value, { onValue(it.take(limit)) }, Modifier.fillMaxWidth(), enabled = enabled, label = { Text(label) }, singleLine = true)
}

@Composable
fun ListingFavoriteAction(id: Long, model: PersonalCenterViewModel = hiltViewModel()) {
    // The key pairs the id with model.favoritesRevision, so a change to either refetches the
    // favorite state.
    val load = mineLoad(id to model.favoritesRevision) { model.favorite(id) }
    val scope = rememberCoroutineScope()
    // Keying on id resets busy and the message when the same composable is reused for another
    // listing.
    var busy by remember(id) { mutableStateOf(false) }
    var result by remember(id) { mutableStateOf<String?>(null) }
    val favorite = load.data
    // An error shows only a retry button; while loading, no button is drawn.
    if (load.error != null) {
        TextButton({ load.retry++ }) { RetryButtonText() }
    } else if (!load.loading && favorite != null) {
        TextButton(
            onClick = {
                busy = true
                result = null
                scope.launch {
                    // The state at click time decides the request and the message, even if
                    // load.data changes while the request runs.
                    val saved = favorite
                    runCatching {
                        model.setFavorite(id, !saved)
                    }.onSuccess {
                        result = if (saved) "已取消收藏" else "已收藏"
                        // load.data is not updated here; the label follows the new state only
                        // after the view model's favorites invalidation leads to a refetch.
                        model.invalidateFavorites()
                    }.onFailure {
                        // runCatching also catches CancellationException, so it is rethrown to
                        // keep coroutine cancellation working.
                        if (it is CancellationException) throw it
                        result = if (saved) "取消收藏失败，请重新登录后重试" else "收藏失败，请重新登录后重试"
                    }
                    busy = false
                }
            },
            enabled = !busy,
        ) { Text(if (favorite) "取消收藏" else "收藏服务") }
    }
    // The last outcome message stays under the button until the next click clears it.
    result?.let { Text(it, color = warmInk2) }
}
