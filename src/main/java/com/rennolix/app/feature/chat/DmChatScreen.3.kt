package com.rennolix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import kotlin.ranges.coerceIn

@Composable
private fun VoiceWaveform(amps: List<Int>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.height(34.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        val bars = 22
        // Right-align the most recent amplitudes; missing leading bars are 0.
        val windowed = List(bars) { i ->
            val idx = i - (bars - amps.size)
            if (idx in amps.indices) amps[idx] else 0
        }
        windowed.forEach { a ->
            // Amplitude normalised against the 16-bit PCM maximum.
            val h = 6 + (a / 32767f).coerceIn(0f, 1f) * 28
            Box(
                modifier = Modifier
                    .width(3.dp).height(h.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(com.rennolix.app.core.designsystem.brand)
            )
        }
    }
}

@Composable
private fun HoldZonePill(label: String, icon: ImageVector, active: Boolean) {
    Column(
        modifier = Modifier
            .size(64.dp)
            .scale(if (active) 1.08f else 1f)
            .clip(CircleShape)
            .background(if (active) com.rennolix.app.core.designsystem.brand else Color(0x99303B47))
            .padding(Spacing.s),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = Color.White)
        Text(label, style = RennolixType.micro, color = Color.White, maxLines = 1)
    }
}

/**
 * The first matching branch wins, so a status containing words from two groups takes the earlier
 * colour. Unmatched statuses fall through to warn.
 */
private fun orderStatusColor(status: String): Color = when {
    status.contains("取消") || status.contains("失败") || status.contains("驳回") -> com.rennolix.app.core.designsystem.risk
    status.contains("完成") || status.contains("到账") -> com.rennolix.app.core.designsystem.trust
    status.contains("服务") || status.contains("进行") -> com.rennolix.app.core.designsystem.brand
    else -> com.rennolix.app.core.designsystem.warn
}
