/*
 * Enumerates three failure kinds: disabled, transport and unauthorized.
 */
package com.rennolix.app.feature.agent

enum class AgentFailureKind {
    DISABLED,
    TRANSPORT,
    UNAUTHORIZED,
}
