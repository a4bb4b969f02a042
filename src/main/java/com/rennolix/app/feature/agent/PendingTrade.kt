/*
 * Enumerates the two pending-trade values, CREATE and MANUAL.
 */
package com.rennolix.app.feature.agent

enum class PendingTrade {
    CREATE,
    MANUAL,
}
