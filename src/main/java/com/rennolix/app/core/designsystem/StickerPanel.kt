/*
 * Shows a bottom emoji panel: a row of tabs switches between sticker packs, and a five-column grid
 * shows the chosen pack's stickers as images that Coil loads from Stickers.assetUri. Tapping a
 * sticker passes its code to onPick. insertChatEmoji works on the text side: it parses a hex code
 * string into a code point and splices it into a TextFieldValue at the cursor. The only UI state
 * is the selected tab index, which remember keeps across recompositions, and the grid reads the
 * pack at that index.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * 加载并展示某个表情 code 对应的贴纸图片。
 */
@Composable
fun StickerImage(code: String, modifier: Modifier = Modifier) {
    AsyncImage(
        model = Stickers.assetUri(code),
        contentDescription = "表情贴纸",
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

/**
 * 把十六进制码点 [code] 对应的 emoji 插入光标处（替换当前选区）。
 *
 * @param code 十六进制码点字符串。无法解析、非法码点或落在代理区时原样返回。
 * @param maxLength 输入框上限。插入后超过则原样返回，**不**截断。
 */
fun TextFieldValue.insertChatEmoji(code: String, maxLength: Int): TextFieldValue {
    // For example, "1F600" parses to 0x1F600, while a string that is not hex, such as "xyz",
    // returns the value unchanged.
    val cp = code.toIntOrNull(16) ?: return this
    // Code points in the surrogate range are rejected because a lone surrogate cannot stand as a
    // character by itself.
    if (!Character.isValidCodePoint(cp) || cp in 0xD800..0xDFFF) return this
    // U+2764（❤）单独出现时默认按文本呈现；尾部拼 U+FE0F（VS16）使其按 emoji 呈现。
    val str = StringBuilder().appendCodePoint(cp).let {
        if (cp == 0x2764) it.append('\uFE0F') else it
    }.toString()
    // Using selection.min and selection.max keeps s <= e even when the selection was made
    // backwards, which replaceRange needs; a plain cursor gives s == e, so the emoji is simply
    // inserted.
    val s = selection.min
    val e = selection.max
    // Lengths are counted in UTF-16 units, so "1F600" adds 2: a 10-char text with 3 chars selected
    // gives 10 - 3 + 2 = 9.
    val newLength = text.length - (e - s) + str.length
    if (newLength > maxLength) return this
    // The cursor lands just after the emoji, and building a new value drops any composition range.
    return TextFieldValue(
        text = text.replaceRange(s, e, str).toString(),
        selection = TextRange(s + str.length),
    )
}

/**
 * 底部表情面板：贴纸分组 Tab（来自 [Stickers.packs]）+ 当前分组的表情网格，
 * 点中某个表情时以其 code 回调 [onPick]。
 */
@Composable
fun StickerPanel(
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is an index into Stickers.packs and starts at the first pack.
    var categoryIndex by remember { mutableIntStateOf(0) }
    val panelHeight = 264.dp

    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(panelHeight)
            .background(card),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.M, vertical = Spacing.S),
            horizontalArrangement = Arrangement.spacedBy(Spacing.S),
            verticalAlignment = Alignment.Top,
        ) {
            // The selected tab uses brandSoft with brand text and the others use paper with ink2;
            // clipping before the background gives the rounded pill shape.
            Stickers.packs.forEachIndexed { index, tab ->
                Text(
                    text = tab.title,
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(if (index == categoryIndex) brandSoft else paper)
                        .padding(horizontal = Spacing.M, vertical = 4.dp)
                        .clickable(onClick = { categoryIndex = index }),
                    color = if (index == categoryIndex) brand else ink2,
                    style = RennolixType.caption,
                )
            }
        }

        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(bottom = Spacing.L),
        ) {
            // Reading codes inside the grid content means switching tabs rebuilds the items from
            // the new pack.
            val codes = Stickers.packs[categoryIndex].codes
            // Each code is its own item key, and lazy grid keys must be unique, so a code repeated
            // within one pack would throw.
            items(codes.size, key = { codes[it] }) { index ->
                val code = codes[index]
                Box(modifier = Modifier.padding(Spacing.S), contentAlignment = Alignment.Center) {
                    StickerImage(
                        code,
                        modifier = Modifier
                            .size(52.dp)
                            .clickable(onClick = { onPick(code) }),
                    )
                }
            }
        }
    }
}
