/*
 * Holds a fixed dp spacing scale from 4.dp to 32.dp, with uppercase aliases for the four smallest
 * steps.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.ui.unit.dp

/**
 * 间距系统。
 */
object Spacing {
    val xs = 4.dp
    val s = 8.dp
    val m = 12.dp
    val l = 16.dp
    val xl = 24.dp
    val xxl = 32.dp

    // 大写别名，与上面同值；JVM 名另取，免得与小写名的取值方法相撞
    @get:JvmName("getXsAlias") val Xs = xs
    @get:JvmName("getSAlias") val S = s
    @get:JvmName("getMAlias") val M = m
    @get:JvmName("getLAlias") val L = l
}
