package com.rennolix.app.feature.chat

import android.content.Context
import java.io.File

/**
 * 订单通话媒体采集。
 */
interface OrderCallCapture {
    /** 启动采集，采集事件通过 [onEvent] 上报。 */
    fun start(
        context: Context,
        mode: CallMode,
        output: File,
        onEvent: (OrderCallCaptureEvent) -> Unit,
    ): OrderCallCaptureHandle
}
