package com.rennolix.app.feature.agent

/** thinking 状态：累积的 [steps]、当前是否 [expanded]，以及用户是否手动折叠 [userCollapsed]。 */
data class AgentThinking(
    val steps: List<AgentStep> = emptyList(),
    val expanded: Boolean = true,
    val userCollapsed: Boolean = false,
)
