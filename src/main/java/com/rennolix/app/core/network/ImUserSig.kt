package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/** IM 登录凭证 */
@Serializable
data class ImUserSig(
    val sdkAppId: String = "",
    val userId: String = "",
    val userSig: String = "",
    val expireSeconds: Long = 0,
    val issuedAtEpochSeconds: Long = 0,
)
