package com.rennolix.app.chat

import com.rennolix.app.AppRule
import com.rennolix.stub.Accounts

/** A second stand-in account, the other party of the chats. */
fun AppRule.peer(phone: String, name: String): Accounts.Account =
    backend.accounts.create(phone).apply { nickname = name }

/** Home → Chat tab → the session named [name], once its thread is on screen. */
fun AppRule.openChat(name: String) {
    launch()
    click("聊天")
    click(name)
    waitFor("发", substring = true)
    waitUntil("the thread") { nodes("会话").fetchSemanticsNodes().isEmpty() }
}

/** Waits until the stand-in's state satisfies [check]. */
fun AppRule.until(timeoutMs: Long = 30_000, check: () -> Boolean) = waitUntil("the stand-in's state", timeoutMs, check)
