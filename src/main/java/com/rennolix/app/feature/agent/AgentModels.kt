/*
 * Converts listing drafts between the app's PublishDraft model and the network PublishDraftWire
 * form, gives display labels for listing statuses, and cleans acceptance items. toWire and
 * toPublishDraft copy the same fields in opposite directions, converting time, budget and scene
 * extras to their nested types.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.PublishBudgetWire
import com.rennolix.app.core.network.PublishDraftWire
import com.rennolix.app.core.network.PublishTimeWire
import com.rennolix.app.core.network.SceneExtraWire

/**
 * Chinese label for a service listing status; unknown statuses are returned as-is.
 */
fun resultStatusLabel(status: String): String = when (status) {
    "PENDING_AUDIT" -> "审核中"
    "DRAFT" -> "草稿"
    "ON_SALE" -> "已上架"
    "AUDIT_REJECTED" -> "审核未通过"
    "OFF_SHELF" -> "已下架"
    else -> status
}

/**
 * A null address becomes an empty string and a null budget becomes 0 cents, so converting back
 * with toPublishDraft gives "" and 0 rather than null.
 */
fun PublishDraft.toWire(): PublishDraftWire = PublishDraftWire(
    draftId = draftId,
    type = serviceType,
    time = PublishTimeWire(time.date, time.clock, time.text),
    address = address ?: "",
    budget = PublishBudgetWire(budgetCents ?: 0L, priceUnit),
    title = title,
    summary = summary,
    acceptanceItems = acceptanceItems,
    acceptanceConfirmed = acceptanceConfirmed,
    scene = scene,
    headcount = headcount,
    requirements = requirements,
    durationText = durationText,
    meetingPoint = meetingPoint,
    sceneExtras = sceneExtras.map { SceneExtraWire(it.key, it.value) },
    description = description,
)

/**
 * The wire's type becomes serviceType, and its nested budget splits into budgetCents and
 * priceUnit.
 */
fun PublishDraftWire.toPublishDraft(): PublishDraft = PublishDraft(
    serviceType = type,
    time = PublishTime(this.time.date, this.time.clock, this.time.text),
    address = address,
    budgetCents = budget.priceCents,
    priceUnit = budget.priceUnit,
    draftId = draftId,
    title = title,
    summary = summary,
    acceptanceItems = acceptanceItems,
    acceptanceConfirmed = acceptanceConfirmed,
    scene = scene,
    headcount = headcount,
    requirements = requirements,
    durationText = durationText,
    meetingPoint = meetingPoint,
    sceneExtras = sceneExtras.map { SceneExtra(it.key, it.value) },
    description = description,
)

/** Trims the items and drops empty ones; falls back to one generic item
 *  when none remain. */
fun settleAcceptanceItems(items: List<String>): List<String> {
    // For example, [" a ", "", "  "] becomes ["a"], while ["  "] becomes empty and so triggers the
    // fallback below.
    val cleaned = items.map { it.trim() }.filter { it.isNotEmpty() }
    return cleaned.ifEmpty { listOf("按约定完成") }
}
