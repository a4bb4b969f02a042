/*
 * Shared Compose controls built on the app's design tokens: buttons, badges and card pieces take
 * shapes from RennolixShape, text styles from RennolixType and colors from the brand and ink
 * tokens. The filled buttons color their label with LocalContentColor, so the label follows
 * whatever content color ButtonDefaults.buttonColors picks for the enabled or disabled state;
 * StatusBadge is the base that ItemTypesBadge reuses.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.util.ItemTypes

/** 主按钮：品牌底白字；loading 时显示转圈且不可点。 */
@Composable
fun RennolixButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled && !loading,
        shape = RennolixShape.md,
        colors = ButtonDefaults.buttonColors(containerColor = Brand, contentColor = OnBrand),
    ) {
        if (loading) {
            // A 16dp spinner and a Spacing.s gap sit before the label, so the text shifts right
            // while loading.
            CircularProgressIndicator(Modifier.size(16.dp), color = OnBrand, strokeWidth = 2.dp)
            Spacer(Modifier.width(Spacing.s))
        }
        // With enabled = true and loading = true the Button is disabled, so this label takes the
        // default disabled content color rather than OnBrand.
        Text(text, style = RennolixType.body, fontWeight = FontWeight.SemiBold, color = LocalContentColor.current)
    }
}

/** 次按钮：描边、品牌色字。 */
@Composable
fun RennolixSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled, shape = RennolixShape.md) {
        // The text color is set here, Brand when enabled and Ink3 when not, instead of coming from
        // LocalContentColor.
        Text(text, style = RennolixType.body, color = if (enabled) Brand else Ink3)
    }
}

/** 卡片内的浅色按钮。 */
@Composable
fun CardLightButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RennolixShape.md,
        colors = ButtonDefaults.buttonColors(containerColor = BrandSoft, contentColor = BrandPress),
    ) {
        Text(text, style = RennolixType.body, fontWeight = FontWeight.SemiBold, color = LocalContentColor.current)
    }
}

/** 状态胶囊：同色文字配淡底。 */
@Composable
fun StatusBadge(text: String, color: Color) {
    Text(
        text,
        modifier = Modifier
            .clip(RennolixShape.sm)
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        style = RennolixType.micro,
        color = color,
        fontWeight = FontWeight.SemiBold,
    )
}

/** 卡片抬头的小品牌角标。 */
@Composable
fun CardBrandMark() {
    Row(Modifier.clip(RennolixShape.sm).background(BrandSoft)) {
        ComposableSingletons.brandBadge()
    }
}

/** 卡片里的一行「标签 + 内容」。 */
@Composable
fun CardKeyValueRow(label: String, content: @Composable RowScope.() -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A 56dp minimum width lines the content up across stacked rows with shorter labels; a
        // longer label pushes its content right.
        Text(label, modifier = Modifier.widthIn(min = 56.dp), style = RennolixType.caption, color = Ink3)
        Spacer(Modifier.width(Spacing.s))
        content()
    }
}

/** 分区标题。 */
@Composable
fun SectionTitle(text: String) {
    Text(text, modifier = Modifier.padding(vertical = Spacing.s), style = RennolixType.cardTitle, color = Ink)
}

/** 条目担保类型角标。 */
@Composable
fun ItemTypesBadge(itemType: String) {
    // Only the exact string "RESULT" gets Trust; every other value, unknown ones included, gets
    // Brand.
    StatusBadge(ItemTypes.label(itemType), if (itemType == "RESULT") Trust else Brand)
}
