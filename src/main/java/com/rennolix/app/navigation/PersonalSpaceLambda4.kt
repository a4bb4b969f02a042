/*
 * Packages the inputs of personalSpaceItems into a function object that takes a LazyListScope, so
 * a lazy list's content block can be supplied as an instance of this class.
 */
package com.rennolix.app.navigation

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.rennolix.app.core.network.AgentThreadVo
import com.rennolix.app.feature.agent.AgentHistoryState
import com.rennolix.app.feature.agent.AgentHistoryViewModel

class PersonalSpaceLambda4(
    private val threads: List<AgentThreadVo>,
    private val onRoute: (String) -> Unit,
    private val topic: AssistantTopic,
    private val onTopic: (AssistantTopic) -> Unit,
    private val onThread: (String) -> Unit,
    private val history: AgentHistoryViewModel,
    private val state: State<AgentHistoryState>,
    private val query: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(p1: LazyListScope) {
        // Each call forwards the stored values in personalSpaceItems' parameter order and passes
        // the scope as a plain last argument, not as a receiver.
        personalSpaceItems(threads, onRoute, topic, onTopic, onThread, history, state, query, p1)
    }
}
