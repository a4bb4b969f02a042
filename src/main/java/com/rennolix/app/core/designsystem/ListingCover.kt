/*
 * Draws a service listing's cover as three layers: a brush background, the label's first character
 * centred, and an image when one is found. The image is chosen by fallback. A non-blank network
 * URL is tried first. If that URL fails, a remembered flag drops it and the next composition uses
 * a local poster that categoryCoverAsset picks from keywords in the label. If no keyword matches,
 * a default poster is used, but only when the label is non-blank.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// 服务页封面：按标签关键词映射到 android_asset/covers 下对应的本地海报。
private val coverPosters: List<Pair<String, List<String>>> = listOf(
    "travel" to listOf("旅游", "旅行", "行程", "门票", "路线", "攻略"),
    "moving" to listOf("搬家", "搬运", "搬迁"),
    "cleaning" to listOf("保洁", "家政", "清洁", "打扫"),
    "escort" to listOf("陪诊", "陪护", "陪伴", "护理", "医院"),
    "sports" to listOf("运动", "健身", "篮球", "足球", "羽毛球", "乒乓球", "跑步", "骑行"),
    "desk" to listOf("咨询", "律师", "翻译", "设计", "排一版", "清单", "手帐", "计划", "演讲", "汇报", "文案", "简历", "表格", "致辞", "开场", "润色", "穿搭", "面试", "婚礼", "日程"),
)

fun categoryCoverAsset(label: String?): String? {
    val text = label.orEmpty()
    // Categories are checked in list order and the first with any contained keyword wins; for
    // example, a label containing both 搬家 and 保洁 maps to moving. A null label becomes empty and
    // matches nothing.
    val poster = coverPosters.firstOrNull { (_, keywords) -> keywords.any { keyword -> text.contains(keyword) } }?.first
    return poster?.let { "file:///android_asset/covers/$it.jpg" }
}

/**
 * 功能：服务商列表封面图。
 * 能力：优先展示后台服务封面，网络封面加载失败后切换分类海报，都没有时保留渐变卡与首字占位。
 */
@Composable
fun ListingCover(imageUrl: String?, contentDescription: String, modifier: Modifier = Modifier, label: String? = null) {
    // Keyed on imageUrl, so a new URL resets failed and gets loaded again.
    var failed by remember(imageUrl) { mutableStateOf(false) }
    val networkImageUrl = imageUrl?.takeIf { it.isNotBlank() && !failed }
    Box(modifier.background(listingCoverBrush(label))) {
        // A blank or null label falls back to the fixed character.
        val initial = label.orEmpty().trim().take(1).ifBlank { "德" }
        Text(initial, modifier = Modifier.align(Alignment.Center), color = brand.copy(alpha = 0.45f), fontSize = 34.sp, fontWeight = FontWeight.Bold)
        // 先渲染渐变占位，图片解码完成后覆盖；失败或弱网下不会露出页面底色。
        val coverModel = networkImageUrl ?: categoryCoverAsset(label) ?: label?.takeIf { it.isNotBlank() }?.let { "file:///android_asset/covers/default.jpg" }
        if (coverModel != null) {
            // onError sets failed only for the network URL. A failing local asset leaves the state
            // unchanged, so there is no further fallback and the background and initial stay
            // visible.
            AsyncImage(
                model = coverModel,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                onError = { if (networkImageUrl != null) failed = true },
                contentScale = ContentScale.Crop,
            )
        }
    }
}
