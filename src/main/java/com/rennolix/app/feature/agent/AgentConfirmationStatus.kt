/*
 * Lists the seven states one authorization request can be in.
 */
package com.rennolix.app.feature.agent

/** 单条授权的状态。 */
enum class AgentConfirmationStatus {
    PENDING,
    SENDING,
    APPROVED,
    REJECTED,
    EXPIRED,
    CLOSED,
    FAILED,
}
