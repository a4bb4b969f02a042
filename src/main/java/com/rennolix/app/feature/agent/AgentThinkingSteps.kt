/*
 * Pure functions over AgentThinking: steps are upserted by id, the expanded flag follows running
 * steps unless the user collapsed it, and a "submit" step tracks publishing, whose status
 * publishActions reads back from the messages.
 */
package com.rennolix.app.feature.agent

import java.time.OffsetDateTime

fun reduceThinking(current: AgentThinking?, step: AgentStep): AgentThinking {
    val base = current ?: AgentThinking()
    val steps = base.steps.toMutableList()
    val index = steps.indexOfFirst { it.id == step.id }
    // An existing id is replaced in place, keeping its order; an unseen id is appended.
    if (index >= 0) steps[index] = step else steps.add(step)
    val expanded = if (base.userCollapsed) {
        false
    } else if (steps.any { it.status == "running" }) {
        true
    } else {
        // With nothing running, the first step ever added expands it; otherwise the previous
        // expanded state is kept.
        base.steps.isEmpty() || base.expanded
    }
    return base.copy(steps = steps, expanded = expanded)
}

const val SUBMIT_ID = "submit"
const val SUBMIT_TITLE = "正在提交发布"

/**
 * A manual collapse sets userCollapsed, so reduceThinking keeps it closed even while steps run;
 * reopening clears it.
 */
fun toggleThinkingState(current: AgentThinking): AgentThinking =
    current.copy(expanded = !current.expanded, userCollapsed = current.expanded)

fun collapseThinkingIfIdle(current: AgentThinking): AgentThinking =
    if (current.steps.any { it.status == "running" }) current else current.copy(expanded = false)

fun withSubmitRunning(current: AgentThinking?): AgentThinking {
    val base = (current ?: AgentThinking()).copy(userCollapsed = false)
    return reduceThinking(base, AgentStep(SUBMIT_ID, SUBMIT_TITLE, "running", OffsetDateTime.now().toString()))
        .copy(expanded = true, userCollapsed = false)
}

fun finishSubmit(current: AgentThinking, status: String): AgentThinking =
    current.copy(
        steps = current.steps.map { step -> if (step.id == SUBMIT_ID) step.copy(status = status) else step },
        expanded = false,
    )

fun publishActions(messages: List<AgentMessage>, cardMessageId: Long): PublishActions {
    val target = submitTargetIndex(messages, cardMessageId)
    val status = if (target >= 0) messages[target].thinking?.steps?.lastOrNull { it.id == SUBMIT_ID }?.status else null
    return PublishActions(status == "running", status == "done")
}

fun submitTargetIndex(messages: List<AgentMessage>, cardMessageId: Long): Int {
    val cardIndex = messages.indexOfFirst { it.id == cardMessageId }
    if (cardIndex < 0) return -1
    // The nearest earlier user message is the target; if none exists or it has no thinking, the
    // card message itself is used.
    val previousUser = (cardIndex - 1 downTo 0).firstOrNull { messages[it].fromUser }
    return if (previousUser != null && messages[previousUser].thinking != null) previousUser else cardIndex
}

fun failRunningSteps(current: AgentThinking): AgentThinking {
    // Submit steps are left untouched, and expanded stays true only if one of them is still
    // running.
    val steps = current.steps.map { step -> if (step.status == "running" && step.id != SUBMIT_ID) step.copy(status = "failed") else step }
    return current.copy(
        steps = steps,
        expanded = steps.any { it.id == SUBMIT_ID && it.status == "running" },
    )
}
