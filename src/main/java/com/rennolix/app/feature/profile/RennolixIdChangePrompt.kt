/*
 * Builds the confirmation text from the current and new ids, inserted unchanged.
 */
package com.rennolix.app.feature.profile

/** 修改账号确认框的正文：新旧账号对照，并说明一年一次的修改机会。 */
internal object RennolixIdChangePrompt {
    fun body(currentId: String, nextId: String): String =
        "账号将由 $currentId 改为 $nextId。一年只能修改一次，确认后将消耗本次机会。"
}
