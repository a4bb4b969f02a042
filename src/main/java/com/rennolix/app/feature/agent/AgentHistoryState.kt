package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AgentThreadVo

/**
 * Defaults are the idle empty state, used when signed out or before any refresh.
 */
data class AgentHistoryState(
    val threads: List<AgentThreadVo> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    /** More loaded threads than [threads] shows; loadMore shows the next page of them. */
    val hasMore: Boolean = false,
)
