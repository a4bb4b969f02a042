/*
 * Three rounded-corner shapes at 8, 12 and 16 dp, created once and shared.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * 功能：通用圆角形状。
 */
object RennolixShape {
    val sm = RoundedCornerShape(8.dp)
    val md = RoundedCornerShape(12.dp)
    val lg = RoundedCornerShape(16.dp)
}
