/*
 * Holds one agent thread decoded from JSON, with its messages, an untyped draft and publish
 * results, and defaults filling any absent fields.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Decoding requires only threadId; an absent results stays null rather than becoming an empty list
 * as messages does.
 */
@Serializable
data class AgentThreadDetail(
    val threadId: String,
    val title: String? = null,
    val messages: List<AgentThreadMessageVo> = emptyList(),
    val toolCallsTruncated: Boolean = false,
    /** 消息草稿 JSON（可为空） */
    val draft: JsonElement? = null,
    val results: List<AgentPublishResultVo>? = null,
)
