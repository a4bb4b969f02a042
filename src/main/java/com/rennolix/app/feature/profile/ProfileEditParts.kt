/*
 * Small composables for the profile pages: a skeleton list shown while friends load, an account
 * row with a slot for a trailing action, and a button that copies the account to the clipboard.
 * None of them holds state. The account row and the copy button both treat null or blank text as
 * "no account", but they differ in what they show then. The row shows a fallback label, while the
 * copy button draws nothing at all.
 */
package com.rennolix.app.feature.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.SkeletonBlock
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.warmIndigo

/** 加载占位：rows 行「圆头像 + 两条文字」骨架。 */
@Composable
internal fun FriendsSkeletonList(rows: Int) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.m)) {
        // rows of zero or less draws nothing, so the column stays empty; each row is a 40dp circle
        // beside two bars, 120dp by 14dp and 180dp by 11dp.
        repeat(rows) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Spacing.m)) {
                SkeletonBlock(Modifier.size(40.dp), CircleShape)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    SkeletonBlock(Modifier.width(120.dp).height(14.dp), RoundedCornerShape(6.dp))
                    SkeletonBlock(Modifier.width(180.dp).height(11.dp), RoundedCornerShape(5.dp))
                }
            }
        }
    }
}

/** 账号一行：标签、账号（空白时显示未设置），右侧放 trailing 操作。 */
@Composable
internal fun IdentityId(
    rennolixId: String?,
    trailing: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left over, which pushes trailing to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text("账号", style = RennolixType.caption, color = ink2)
            // Whitespace-only ids count as missing, so "  " shows 未设置 just like null.
            Text(
                text = rennolixId?.takeIf { it.isNotBlank() } ?: "未设置",
                style = RennolixType.body,
                color = ink,
                fontWeight = FontWeight.SemiBold,
            )
        }
        trailing()
    }
}

/** 复制账号到剪贴板；没有账号时不显示。 */
@Composable
internal fun RennolixCopyAction(text: String?) {
    // The id is trimmed before the check and before copying, so " abc " copies "abc"; null, empty
    // or whitespace-only returns early and no button is composed.
    val value = text?.trim()?.takeIf { it.isNotEmpty() } ?: return
    // The context is read during composition and captured by the click lambda below.
    val context = LocalContext.current
    // The clipboard service is looked up on each click; if it is unavailable the click does
    // nothing and no toast appears. "账号" is only the clip's label, and the clip's content is the
    // trimmed value.
    TextButton(
        onClick = {
            val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return@TextButton
            clipboard.setPrimaryClip(ClipData.newPlainText("账号", value))
            Toast.makeText(context, "账号已复制", Toast.LENGTH_SHORT).show()
        },
    ) { Text("复制", color = warmIndigo) }
}
