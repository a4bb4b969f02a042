/*
 * Immutable draft of a direct-publish listing. The computed isComplete property checks only a few
 * core fields, while every field after budgetCents carries a default.
 */
package com.rennolix.app.feature.agent

/**
 * 「直接发布」的结构化草稿；[isComplete] 判定是否已具备发布所需字段。
 */
data class PublishDraft(
    val serviceType: String,
    val time: PublishTime,
    val address: String?,
    val budgetCents: Long?,
    val priceUnit: String = "PER_TIME",
    val draftId: String = "",
    val title: String? = null,
    val summary: String? = null,
    /** 服务交付/验收点。 */
    val acceptanceItems: List<String> = emptyList(),
    /** 卖家是否已确认验收要点，默认未确认。 */
    val acceptanceConfirmed: Boolean = false,
    val scene: String? = null,
    val headcount: Int? = null,
    val requirements: String? = null,
    val durationText: String? = null,
    val meetingPoint: String? = null,
    val sceneExtras: List<SceneExtra> = emptyList(),
    val photoUris: List<String> = emptyList(),
    val dismissed: Boolean = false,
    val editGeneration: Long = 0L,
    /** 卖家写下的服务说明。 */
    val description: String? = null,
) {
    /**
     * Recomputed on every read. A budget of 0 cents passes and -1 fails, as do a null budget and a
     * null or blank address; priceUnit must exactly match one of three values; title and
     * acceptance items are not checked.
     */
    val isComplete: Boolean
        get() = serviceType.isNotBlank()
            && time.text.isNotBlank()
            && !address.isNullOrBlank()
            && budgetCents != null && budgetCents >= 0
            && priceUnit in setOf("PER_TIME", "PER_HOUR", "PER_DAY")
}
