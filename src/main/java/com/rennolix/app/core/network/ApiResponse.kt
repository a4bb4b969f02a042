package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * 统一响应壳。
 */
@Serializable
data class ApiResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
)
