/*
 * Supplies the composable pieces of the personal-center pages: the title and back button, shared
 * labels, and bodies for the support card, skill selection, favorites, disputes and saved
 * addresses. The only state held here is the copied flag. The other pieces read a MineLoad and
 * write back to it, either by incrementing its retry counter or by assigning data after a
 * PersonalCenterViewModel call. Save and unfavorite launch on a caller-supplied CoroutineScope and
 * report progress through callbacks. They rethrow cancellation and turn other failures into text
 * via mineRequestError.
 */
package com.rennolix.app.feature.profile

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rennolix.app.R
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.risk
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmIndigoSoft
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmInk3
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.network.MineDispute
import com.rennolix.app.core.network.PageResponse
import com.rennolix.app.core.network.SavedAddress
import com.rennolix.app.core.network.SavedListing
import com.rennolix.app.core.network.ServiceSkill
import com.rennolix.app.core.network.SupportCard
import com.rennolix.app.core.util.MoneyFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ---- 页面框架与通用文字 ----

@Composable
internal fun MinePageTitle(title: String) {
    Text(title, style = RennolixType.cardTitle, color = warmInk)
}

@Composable
internal fun MinePageNavigation(onBack: () -> Unit) {
    // The auto-mirrored arrow flips in right-to-left layouts; tapping only calls onBack.
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回", tint = warmInk)
    }
}

@Composable
internal fun LoadingCardContent() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
        // A 20 dp spinner with a 2 dp stroke keeps the indicator about one text line tall beside
        // the label.
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        Text("加载中…", color = warmInk2)
    }
}

@Composable
internal fun RetryButtonText() {
    Text(stringResource(R.string.retry))
}

@Composable
internal fun OrdersButtonText() {
    Text("查看我的订单")
}

@Composable
internal fun PreviousPageLabel() {
    Text("上一页")
}

@Composable
internal fun NextPageLabel() {
    Text("下一页")
}

@Composable
internal fun DeleteConfirmLabel() {
    Text("删除", color = risk)
}

@Composable
internal fun DeleteCancelLabel() {
    Text("取消")
}

@Composable
internal fun DeleteAddressTitle() {
    Text("删除这个地址？")
}

// ---- 客服中心 ----

/** 客服群卡片：标题、说明、群二维码与微信号（可复制）；群未开放时显示占位文案。 */
@Composable
internal fun ColumnScope.SupportCardDetails(card: SupportCard, load: MineLoad<SupportCard>) {
    // Captured during composition so the copy click, which runs outside composition, can reach the
    // clipboard service.
    val context = LocalContext.current
    // Keyed on card: a refreshed card that differs resets the copied hint to hidden, while an
    // equal one keeps it.
    var copied by remember(card) { mutableStateOf(false) }
    Text(card.title.ifBlank { card.heroTitle }, style = RennolixType.cardTitle, color = warmInk)
    card.subtitle?.takeIf { it.isNotBlank() }?.let { Text(it, style = RennolixType.caption, color = warmInk2) }
    // With the group disabled, only the placeholder shows, followed by the refresh button; the
    // group name, QR code and WeChat ID are all skipped.
    if (!card.groupEnabled) {
        Text(card.placeholderText, style = RennolixType.caption, color = warmInk2)
    } else {
        if (card.groupName.isNotBlank()) {
            Text(
                card.groupName,
                style = RennolixType.caption,
                color = warmIndigo,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .background(warmIndigoSoft, RoundedCornerShape(50))
                    .padding(horizontal = Spacing.s, vertical = Spacing.xs),
            )
        }
        // A blank URL counts as absent. The placeholder then takes the QR code's place if it is
        // non-blank, and if both are empty nothing is drawn.
        val qrUrl = card.qrCodeUrl?.takeIf { it.isNotBlank() }
        if (qrUrl != null) {
            AsyncImage(
                model = qrUrl,
                contentDescription = card.qrContentDescription,
                modifier = Modifier.size(132.dp).align(Alignment.CenterHorizontally),
                contentScale = ContentScale.Fit,
            )
        } else if (card.placeholderText.isNotBlank()) {
            Text(card.placeholderText, style = RennolixType.caption, color = warmInk2)
        }
        // Trimmed first, so a whitespace-only ID hides the whole copy row and its success line.
        val wechatId = card.wechatId?.trim()?.takeIf { it.isNotEmpty() }
        if (wechatId != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(warmOrangeSoft, RoundedCornerShape(16.dp))
                    .padding(start = Spacing.m, end = Spacing.s),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(wechatId, style = RennolixType.body, color = warmInk, modifier = Modifier.weight(1f))
                // If the clipboard service is unavailable, the click returns early without setting
                // copied, so no success line appears. Otherwise the clip is labelled with the
                // group name, which may be blank.
                TextButton(
                    onClick = {
                        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return@TextButton
                        clipboard.setPrimaryClip(ClipData.newPlainText(card.groupName, wechatId))
                        copied = true
                    },
                ) { Text(card.copyButtonLabel.ifBlank { "复制" }, color = warmIndigo) }
            }
            // The success line needs both a copy click and a non-blank message from the card, and
            // it stays until a different card arrives.
            if (copied && card.copySuccessMessage.isNotBlank()) {
                Text(card.copySuccessMessage, style = RennolixType.caption, color = warmInk2)
            }
        }
    }
    // 重新拉取客服卡片（群码可能已更换）
    TextButton(onClick = { load.retry++ }, enabled = !load.loading) { Text("刷新", color = warmInk2) }
}

// ---- 服务能力 ----

@Composable
internal fun EmptySkillsContent() {
    Text("暂无可选择的服务类目", color = warmInk2)
}

/** 勾选服务类目后保存；保存成功用服务端返回的列表替换当前数据。 */
@Composable
internal fun SkillsEditor(
    skills: List<ServiceSkill>,
    scope: CoroutineScope,
    load: MineLoad<List<ServiceSkill>>,
    model: PersonalCenterViewModel,
    selected: Set<Long>,
    saving: Boolean,
    error: String?,
    onSelected: (Set<Long>) -> Unit,
    onSaving: (Boolean) -> Unit,
    onError: (String?) -> Unit,
) {
    Text("选择你能提供的服务", style = RennolixType.cardTitle, color = warmInk)
    // Selection lives with the caller: each toggle hands back a new set with the ID added or
    // removed, leaving selected unchanged.
    skills.forEach { skill ->
        val checked = skill.id in selected
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Disabled while saving, so the selection cannot be edited mid-request.
            Checkbox(
                checked = checked,
                onCheckedChange = { onSelected(if (it) selected + skill.id else selected - skill.id) },
                enabled = !saving,
            )
            Text(skill.name, color = warmInk)
        }
    }
    // Shows the last save error; each new save clears it before the request starts.
    error?.let { Text(it, color = risk) }
    // The saving flag both relabels and disables the button, so a second save cannot start until
    // finally clears it.
    MineAction(if (saving) "保存中…" else "保存", enabled = !saving) {
        onSaving(true)
        onError(null)
        // The lambda captures selected as it is at click time, and that set is what gets sent.
        scope.launch {
            try {
                // On success the server's list replaces load.data outright; on failure load.data
                // is left as it was.
                load.data = model.saveSkills(selected)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled scope ends without showing an error;
                // finally still resets the saving flag.
                throw e
            } catch (e: Exception) {
                onError(mineRequestError(e))
            } finally {
                onSaving(false)
            }
        }
    }
}

// ---- 我的收藏 ----

@Composable
internal fun FavoritesMessageCard(text: String) {
    Text(text, color = warmInk2)
}

@Composable
internal fun FavoritesEmptyContent(onMarket: () -> Unit) {
    Text("还没有收藏的服务", style = RennolixType.cardTitle, color = warmInk)
    Text("在服务详情页点「收藏服务」，就能在这里找到它。", color = warmInk2)
    MineAction("去逛逛", onClick = onMarket)
}

/**
 * 一条收藏：标题、价格、是否仍可下单。取消收藏成功后直接从当前页去掉；
 * 当页被取消空了且不在第一页时翻回上一页。
 */
@Composable
internal fun FavoritingListingCard(
    listing: SavedListing,
    onListing: (Long) -> Unit,
    scope: CoroutineScope,
    model: PersonalCenterViewModel,
    data: PageResponse<SavedListing>,
    load: MineLoad<PageResponse<SavedListing>>,
    busy: Boolean,
    onBusy: (Boolean) -> Unit,
    onMessage: (String?) -> Unit,
    onPage: (Int) -> Unit,
) {
    // Unavailable listings get no click and a greyed title, so navigation to a listing only
    // happens for available ones.
    Column(
        Modifier.fillMaxWidth().clickable(enabled = listing.available) { onListing(listing.id) },
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        // A null or blank title falls back to the ID; for example, id 42 shows 服务 #42.
        Text(
            listing.title?.takeIf { it.isNotBlank() } ?: "服务 #${listing.id}",
            style = RennolixType.cardTitle,
            color = if (listing.available) warmInk else warmInk3,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        listing.priceCents?.let { MoneyText(it, color = warmAction) }
        if (!listing.available) Text("已下架或暂不可下单", style = RennolixType.caption, color = warmInk3)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
        if (listing.available) {
            TextButton(onClick = { onListing(listing.id) }) { Text("查看服务") }
        }
        // Unfavoriting stays offered for unavailable listings. While busy is true the button is
        // disabled, and busy is raised before the coroutine starts.
        TextButton(
            enabled = !busy,
            onClick = {
                onBusy(true)
                onMessage(null)
                scope.launch {
                    try {
                        val stillFavorited = model.setFavorite(listing.id, false)
                        // A true result is treated as failure: only the message is set, and
                        // neither the model nor the page changes.
                        if (stillFavorited) {
                            onMessage("取消收藏失败，请稍后重试")
                        } else {
                            onMessage("已取消收藏")
                            // Marks the model's favorites stale, in addition to editing the
                            // current page locally.
                            model.invalidateFavorites()
                            // The page is patched locally instead of refetched. On page 3 with
                            // only this item left, rest is empty and onPage(2) moves back; on page
                            // 1, an empty rest stays on page 1 as an empty list.
                            val rest = data.list.filterNot { it.id == listing.id }
                            if (rest.isEmpty() && data.page > 1) {
                                onPage(data.page - 1)
                            } else {
                                // total drops by one and is clamped at zero, so 5 becomes 4 and 0
                                // stays 0; the page number is unchanged.
                                load.data = data.copy(list = rest, total = (data.total - 1).coerceAtLeast(0))
                            }
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        // Other failures become a message and leave the listing in place.
                        onMessage(mineRequestError(e))
                    } finally {
                        onBusy(false)
                    }
                }
            },
        ) { Text("取消收藏", color = risk) }
    }
}

// ---- 争议 ----

@Composable
internal fun EmptyDisputesContent() {
    Text("暂无争议记录", color = warmInk2)
}

/** 一条争议：编号、状态、原因、处理结果与退款；点开进入对应订单。 */
@Composable
internal fun DisputeCard(dispute: MineDispute, onOrder: (Long) -> Unit) {
    // The whole card navigates by orderId, not by the dispute's own number.
    Column(
        Modifier.fillMaxWidth().clickable { onOrder(dispute.orderId) },
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("争议 ${dispute.disputeNo}", style = RennolixType.cardTitle, color = warmInk, modifier = Modifier.weight(1f))
            // status and type are shown exactly as the server sends them.
            Text(dispute.status, style = RennolixType.caption, color = warmAction)
        }
        Text("类型：${dispute.type}", style = RennolixType.caption, color = warmInk2)
        Text(dispute.reason, color = warmInk, maxLines = 3, overflow = TextOverflow.Ellipsis)
        // Optional rows appear only when present. The result and arbitration opinion rows also
        // need non-blank text, while the refund row needs just a non-null cent amount.
        dispute.result?.takeIf { it.isNotBlank() }?.let { Text("处理结果：$it", style = RennolixType.caption, color = warmInk2) }
        dispute.refundCents?.let { Text("退款 ¥${MoneyFormat.formatCents(it)}", style = RennolixType.caption, color = warmInk2) }
        dispute.arbitrateOpinion?.takeIf { it.isNotBlank() }?.let { Text("仲裁意见：$it", style = RennolixType.caption, color = warmInk2) }
        Text("查看订单 ›", style = RennolixType.caption, color = warmIndigo)
    }
}

// ---- 常用地址 ----

@Composable
internal fun EmptyAddressesContent() {
    Text("还没有常用地址", color = warmInk2)
}

@Composable
internal fun AddressCard(address: SavedAddress, onEdit: () -> Unit) {
    // Recipient, phone and tags share one row; a custom label tag comes before the 默认 tag when
    // both apply.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
        Text(address.recipient, style = RennolixType.cardTitle, color = warmInk)
        Text(address.phone, style = RennolixType.caption, color = warmInk2)
        address.label?.takeIf { it.isNotBlank() }?.let { Tag(it) }
        if (address.isDefault) Tag("默认")
    }
    Text(address.address, color = warmInk2)
    TextButton(onClick = onEdit) { Text("编辑") }
}

/**
 * Pill-shaped tag: a 50% corner radius rounds both ends fully at any text width.
 */
@Composable
private fun Tag(text: String) {
    Text(
        text,
        style = RennolixType.micro,
        color = warmIndigo,
        modifier = Modifier
            .background(warmIndigoSoft, RoundedCornerShape(50))
            .padding(horizontal = Spacing.s, vertical = 2.dp),
    )
}
