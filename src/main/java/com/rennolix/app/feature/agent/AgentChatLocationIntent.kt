/*
 * Uses regexes to decide whether a chat message needs the user's location or a task lookup.
 */
package com.rennolix.app.feature.agent

object AgentChatLocationIntent {
    // 「我这次 / 我这个」类问法不应触发定位。
    private val currentPlace = Regex("我(?:现在|当前)的位置|当前位置|现在的位置|我的位置|定位|这里|这儿|我这(?:里|儿)?(?![个次样种])")

    // 附近、找活或「能接什么/有什么单」类问法查任务列表。
    // 发单或询问接单规则等其他意图时不走 lookup。
    private val nearby = Regex("附近|周边")
    private val taskSearch = Regex("接单|找活|找任务|能接什么|可以接|有什么单|有啥单")
    private val otherIntent = Regex("发布|发单|发(?:个|一个)任务|找人接单|(?:不想|不要|不打算)接单|什么是接单|接单(?:规则|流程|后)")

    /**
     * Null never matches, because the safe call gives null, which is not equal to true.
     */
    fun needsPlace(message: String?): Boolean = message?.contains(currentPlace) == true

    fun needsLookup(message: String?): Boolean {
        if (message == null) return false
        // A place question always triggers a lookup too.
        if (needsPlace(message)) return true
        if (nearby.containsMatchIn(message)) return true
        // For example, "有什么单" looks up tasks. "接单规则" also matches otherIntent, so it does not.
        return taskSearch.containsMatchIn(message) && !otherIntent.containsMatchIn(message)
    }
}
