package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * One page of a list; `page` counts from 1, and more pages remain while page * pageSize < total.
 */
@Serializable
data class PageResponse<T>(
    val list: List<T> = emptyList(),
    val total: Long = 0,
    val page: Int = 1,
    val pageSize: Int = 20,
)
