/*
 * Defines the app's color tokens and maps some of them, plus the RennolixType styles, into a
 * Material 3 light scheme and a typography that RennolixTheme installs. It also offers Modifier
 * and Brush helpers that read these tokens directly. The card modifiers chain shadow, clip,
 * background and border in that order. The shadow therefore follows the shape outside the clip,
 * the fill is cut to the corners, and the 1dp border is drawn last, on top. Cover and avatar
 * brushes pick a two-color pair either by keywords in a label or by a non-negative index taken
 * from the string's hashCode, so the same text gives the same gradient every time.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/* ============== 色彩 ============== */

/** 助手名称 */
const val YOUBAN_ASSISTANT_NAME = "有伴助手"

/**
 * Ink3 is not mapped into the color scheme below, so it reaches the UI only through direct
 * references, such as the deprecated RennolixGrey400.
 */
val Ink = Color(0xFF101010)
val Ink2 = Color(0xFF4A5058)
val Ink3 = Color(0xFF666F79)
val Paper = Color(0xFFF6F7F9)
val Card = Color(0xFFFFFFFF)
val Line = Color(0xFFE8EBEE)

val Brand = Color(0xFF0B857A)      // 主色
val BrandPress = Color(0xFF095F56)
val BrandSky = Color(0xFF33D4C6)
val BrandSoft = Color(0xFFE0F7F4)
val BrandInk = Color(0xFF063F39)
val OnBrand = Color.White          // 品牌色上的文字

val Trust = Color(0xFF2F9E6B)
val Warn = Color(0xFFB9862B)

/**
 * None of the warm tokens enter the Material scheme; components get them only by direct reference,
 * as warmCard does with WarmCard and WarmLine.
 */
val WarmBase = Color(0xFFFAF9F7)
val WarmCard = Color(0xFFFFFFFF)
val WarmLine = Color(0xFFF0ECE6)
val WarmFill = Color(0xFFFAF8F5)
val WarmInk = Color(0xFF24211E)
val WarmInk2 = Color(0xFF57534E)
val WarmInk3 = Color(0xFF9C968E)
val WarmOrange = Color(0xFFFF7849)
val WarmOrangeSoft = Color(0xFFFFF3EE)
val WarmAction = Color(0xFFB44830)
val WarmOrangeDeep = Color(0xFFE4632F)
val WarmIndigo = Color(0xFF5B6EF5)
val WarmIndigoSoft = Color(0xFFF1F3FF)
val WarmIndigoLine = Color(0xFFDFE4FF)
val WarmGreen = Color(0xFF3FA46A)

val Risk = Color(0xFFD32F2F)

// 兼容旧命名，已弃用
@Deprecated("Use Brand", ReplaceWith("Brand"))
val RennolixOrange: Color = Brand
@Deprecated("Use BrandPress", ReplaceWith("BrandPress"))
val RennolixOrangeDark: Color = BrandPress
@Deprecated("Use BrandSoft", ReplaceWith("BrandSoft"))
val RennolixOrangeContainer: Color = BrandSoft
@Deprecated("Use Ink", ReplaceWith("Ink"))
val RennolixGrey900: Color = Ink
@Deprecated("Use Ink2", ReplaceWith("Ink2"))
val RennolixGrey600: Color = Ink2
@Deprecated("Use Ink3", ReplaceWith("Ink3"))
val RennolixGrey400: Color = Ink3
@Deprecated("Use Paper", ReplaceWith("Paper"))
val RennolixGrey100: Color = Paper
/**
 * This chains through another deprecated alias and resolves to Paper. It must stay declared after
 * RennolixGrey100, since top-level values initialize in file order.
 */
@Deprecated("Use Paper", ReplaceWith("Paper"))
val RennolixWarmBackground: Color = RennolixGrey100

/**
 * Roles not passed here keep the lightColorScheme defaults; surfaceVariant shares Paper with
 * background, so variant surfaces blend into the page.
 */
private val RennolixColorScheme = lightColorScheme(
    primary = Brand,
    onPrimary = OnBrand,
    primaryContainer = BrandSoft,
    onPrimaryContainer = BrandPress,
    secondary = Ink2,
    onSecondary = Color.White,
    // Surfaces 均为近中性
    background = Paper,
    onBackground = Ink,
    surface = Card,
    onSurface = Ink,
    surfaceVariant = Paper,
    onSurfaceVariant = Ink2,
    error = Risk,
    outline = Line,
)

/**
 * Only five text roles are overridden here; every other style, such as headlineLarge or
 * labelLarge, keeps its Material 3 default.
 */
private val RennolixTypography = Typography(
    titleLarge = RennolixType.pageTitle,
    titleMedium = RennolixType.cardTitle,
    bodyLarge = RennolixType.body,
    bodyMedium = RennolixType.caption,
    labelSmall = RennolixType.micro,
)

/** 白底卡、1dp 分隔线、柔和阴影；暖层另有 WarmCard / WarmLine */
fun Modifier.rennolixCard(
    shape: Shape = RennolixShape.md,
): Modifier =
    this
        .shadow(
            elevation = 6.dp,
            shape = shape,
            ambientColor = Color(0x1420262E),
            spotColor = Color(0x1F20262E),
        )
        .clip(shape)
        .background(Card)
        .border(1.dp, Line.copy(alpha = 0.7f), shape)

/** 暖层卡：WarmCard + WarmLine，浅暖阴影 */
fun Modifier.warmCard(shape: Shape): Modifier =
    this
        .shadow(
            elevation = 8.dp,
            shape = shape,
            ambientColor = Color(0x0A2D2A26),
            spotColor = Color(0x0A2D2A26),
        )
        .clip(shape)
        .background(WarmCard)
        .border(1.dp, WarmLine, shape)

/** 封面渐变：按标签关键词选一组淡彩；都不匹配时按标签哈希取交替淡彩 */
fun listingCoverBrush(label: String?): Brush {
    // A null label becomes empty here, matches no keyword and falls through to alternatePastel,
    // which still receives the original nullable label.
    val L = label.orEmpty()
    fun has(vararg needles: String) = needles.any { L.contains(it) }
    // Branches are tried top to bottom with substring matching, so a label that holds words from
    // two groups, such as 维修 and 陪护, gets the first group's pair.
    val stops =
        when {
            has("保洁", "家政", "维修", "搬家") -> listOf(Color(0xFFDFF5EA), Color(0xFFB9E8D2))
            has("陪诊", "陪伴", "陪护", "护理") -> listOf(Color(0xFFE3F0FE), Color(0xFFBFDFFB))
            has("咨询", "律师", "翻译", "设计", "排一版", "清单", "手帐", "计划", "演讲", "汇报", "文案") ->
                listOf(Color(0xFFF0EAFC), Color(0xFFD9CCF8))
            has("运动", "健身", "球", "跑", "代办", "跑腿") -> listOf(Color(0xFFFDEEDD), Color(0xFFFAD6AE))
            else -> alternatePastel(label) // 兜底交替淡彩
        }
    return Brush.linearGradient(stops)
}

/**
 * The first four pairs here equal the keyword branches above; only the fifth pair is unique to
 * this fallback.
 */
private fun alternatePastel(seed: String?): List<Color> {
    val stops =
        listOf(
            listOf(Color(0xFFDFF5EA), Color(0xFFB9E8D2)),
            listOf(Color(0xFFFDEEDD), Color(0xFFFAD6AE)),
            listOf(Color(0xFFF0EAFC), Color(0xFFD9CCF8)),
            listOf(Color(0xFFE3F0FE), Color(0xFFBFDFFB)),
            listOf(Color(0xFFFCE7E4), Color(0xFFF9C6BF)),
        )
    // mod already returns 0..4 for a positive divisor, and adding 5 for negative hashes gives
    // 5..9, which the next line folds back; for example, hash -7 gives 3, then 8, then 3.
    val idx = (seed ?: "").hashCode().mod(stops.size) + (if ((seed ?: "").hashCode() < 0) stops.size else 0)
    return stops[idx % stops.size]
}

/** 按 seed 哈希从 5 组渐变中取一组 */
fun avatarBrush(seed: String): Brush {
    // The first two pairs start at the same values as Brand and Trust.
    val stops =
        listOf(
            listOf(Color(0xFF0B857A), Color(0xFF5FD8CB)),
            listOf(Color(0xFF2F9E6B), Color(0xFF6CC79B)),
            listOf(Color(0xFF7C5CD6), Color(0xFFA98BF0)),
            listOf(Color(0xFFD97E2B), Color(0xFFF0AC61)),
            listOf(Color(0xFFD9576B), Color(0xFFF08FA0)),
        )
    // Here % keeps the sign of the dividend, so a negative hash gives -4..0 and adding 5 lifts it
    // to 1..5; the modulo on the next line maps 5 back to 0. For example, hash -7 gives -2, then
    // 3.
    val idx = seed.hashCode() % stops.size + if (seed.hashCode() < 0) stops.size else 0
    return Brush.linearGradient(stops[idx % stops.size])
}

/**
 * Shapes are left at the MaterialTheme defaults; only the colors and typography built above are
 * supplied.
 */
@Composable
fun RennolixTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = RennolixColorScheme,
        typography = RennolixTypography,
        content = content,
    )
}
