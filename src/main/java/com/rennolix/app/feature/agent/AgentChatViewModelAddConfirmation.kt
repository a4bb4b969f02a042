package com.rennolix.app.feature.agent

import kotlinx.coroutines.delay

private suspend fun AgentChatViewModel.addConfirmationExpiry(request: AgentSseEvent.ConfirmRequest, id: Long) {
        delay(request.expiresIn * 1000)
        // expiresIn is in seconds, so 30 waits 30000 ms. Only a still-PENDING confirmation becomes
        // EXPIRED.
        changeConfirmation(
            id = id,
            expected = AgentConfirmationStatus.PENDING,
            replacement = AgentConfirmationStatus.EXPIRED,
        )
        confirmationExpiryJobs.remove(id)
    }
