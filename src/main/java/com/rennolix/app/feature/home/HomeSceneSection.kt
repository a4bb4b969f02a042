/*
 * Shows scene suggestions as a horizontally scrolling row. `SceneSection` chooses between hiding,
 * skeleton placeholders and real cards from `scenes` and `loading`. It hands each index to the
 * `SceneItemKey`, `SceneContentType` and `SceneItemContent` helpers, which get the scene list and
 * `onPick`. `SceneCard` draws one scene with the colours from `sceneTheme` and an optional cover
 * from `sceneCoverModel`.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.rennolix.app.core.designsystem.SkeletonBlock
import com.rennolix.app.core.designsystem.WarmInk
import com.rennolix.app.core.designsystem.WarmInk2

/**
 * The skeletons and the real cards share this shape, so the placeholders have the same corners as
 * the cards.
 */
private val SceneShape = RoundedCornerShape(16.dp)

/** 场景引导：横向卡片，点选后把场景话术填进助手。加载中且还没有场景时显示占位。 */
@Composable
internal fun SceneSection(
    scenes: List<HomeSceneUi>,
    loading: Boolean,
    onPick: (HomeSceneUi) -> Unit,
) {
    // With an empty list and no loading, nothing is drawn, not even the heading. With an empty
    // list while loading, skeletons are drawn. Once there is at least one scene, the cards are
    // drawn whatever `loading` is, so a reload keeps the cards already shown.
    if (scenes.isEmpty() && !loading) return
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "试试这些场景",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = WarmInk,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (scenes.isEmpty()) {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // There are three placeholders at 148dp wide, the same width `SceneCard` uses.
                repeat(3) { SkeletonBlock(Modifier.size(148.dp, 116.dp), SceneShape) }
            }
        } else {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Items are given by index over `scenes`, with keys built from each scene's key.
                // LazyRow requires keys to be unique, so scene keys must not repeat within a list.
                items(
                    count = scenes.size,
                    key = SceneItemKey({ it.key }, scenes),
                    contentType = SceneContentType({ "scene" }, scenes),
                ) { index ->
                    with(SceneItemContent(scenes, onPick)) { Content(index) }
                }
            }
        }
    }
}

/** 单张场景卡：配色随场景主题，有封面时在上方铺图。 */
@Composable
internal fun SceneCard(scene: HomeSceneUi, onClick: () -> Unit) {
    // A null cover model means the card has no image band.
    val theme = sceneTheme(scene.theme)
    val cover = sceneCoverModel(scene)
    // The card is clipped before the gradient and border are drawn, so both follow the rounded
    // shape. `onClickLabel` lets accessibility services announce the scene title as the tap
    // action.
    Column(
        modifier = Modifier
            .width(148.dp)
            .clip(SceneShape)
            .background(Brush.verticalGradient(theme.colors))
            .border(1.dp, theme.border, SceneShape)
            .clickable(role = Role.Button, onClickLabel = scene.title, onClick = onClick),
    ) {
        if (cover != null) {
            // `Crop` fills the fixed 68dp band and cuts off whatever overflows, so covers of any
            // aspect ratio take the same height.
            AsyncImage(
                model = cover,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(68.dp),
                contentScale = ContentScale.Crop,
            )
        }
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(
                scene.title,
                color = WarmInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle is skipped entirely, so no empty line is left between the title and
            // the call to action.
            if (scene.subtitle.isNotBlank()) {
                Text(scene.subtitle, color = WarmInk2, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // This label uses the theme accent, so it changes colour along with the scene.
            Text("问问助手", color = theme.accent, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        }
    }
}
