package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * 订单通话录音单条数据。
 *
 * 所有字段缺省为空串；[sizeBytes] 与 [startedAt]/[endedAt]/[createdAt] 均按字符串保存。
 */
@Serializable
data class OrderCallRecordingDto(
    val id: String = "",
    val orderId: String = "",
    val callSessionId: String = "",
    val chatSessionId: String = "",
    val mode: String = "",
    val ossKey: String = "",
    val sizeBytes: String = "",
    val startedAt: String = "",
    val endedAt: String = "",
    val createdAt: String = ""
)
