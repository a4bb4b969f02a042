/*
 * Binds a fixed topic to onTopic, so the click callback needs no arguments.
 */
package com.rennolix.app.navigation

private class TopicClick(
    private val onTopic: (AssistantTopic) -> Unit,
    private val bot: AssistantTopic,
) : () -> Unit {
    override fun invoke() {
        onTopic(bot)
    }
}
