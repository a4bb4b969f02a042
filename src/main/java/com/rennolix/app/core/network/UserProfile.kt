/*
 * Holds a user's profile for kotlinx.serialization, including the changeable account ID with its
 * change limits, real-name status and a commitment with its text and version.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when the payload omits any field.
 */
@Serializable
data class UserProfile(
    val id: Long = 0,
    val phone: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val rennolixId: String? = null,
    val rennolixIdChangeCount: Int = 0,
    val rennolixIdLastChangedAt: String? = null,
    val rennolixIdCanChange: Boolean = true,
    val rennolixIdNextChangeAt: String? = null,
    val rennolixIdHint: String = "",
    // 实名认证状态，默认 NONE
    val realnameStatus: String = "NONE",
    // 无犯罪记录承诺：true = 已承诺
    val noCrimeCommitted: Boolean = false,
    // 当前承诺文本版本号
    val noCrimeTextVersion: String = "2026-10-28",
    // 当前承诺文本内容
    val noCrimeText: String = "本人承诺无犯罪记录",
)
