/*
 * Forwards each emitted account session to the view model's switchAccount, suspending while
 * collecting.
 */
package com.rennolix.app.feature.chat

internal suspend fun connectAccountSession(graph: ChatGraphEntryPoint, model: ChatViewModel) {
    graph.tokenStore().accountSession.collect { model.switchAccount(it) }
}
