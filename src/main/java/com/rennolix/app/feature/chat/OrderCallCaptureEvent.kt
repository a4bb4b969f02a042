/*
 * The class is sealed, so a when over these events needs only the two cases.
 */
package com.rennolix.app.feature.chat

/**
 * 采集生命周期事件：
 * - [Started]：采集已启动；
 * - [Failed]：采集失败。
 */
sealed class OrderCallCaptureEvent {
    data object Started : OrderCallCaptureEvent()

    data class Failed(val message: String) : OrderCallCaptureEvent()
}
