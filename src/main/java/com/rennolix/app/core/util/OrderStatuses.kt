/*
 * Maps order status codes to Chinese labels, matter buckets, design-system colours and a six-step
 * progress index. Each lookup is its own table, so a status added to labels must also be placed in
 * bucket, color and stepIndex, or it falls to their defaults of FINISHED, ink3 and -1. Unknown
 * codes show as themselves in label.
 */
package com.rennolix.app.core.util

import androidx.compose.ui.graphics.Color
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.ink3
import com.rennolix.app.core.designsystem.risk
import com.rennolix.app.core.designsystem.trust
import com.rennolix.app.core.designsystem.warn

/** 订单状态英文码 -> 中文标签/颜色/进度。 */
object OrderStatuses {
    /**
     * Insertion order is kept, so all lists codes in this order; ESCROWED shares the
     * PENDING_ACCEPT label but is bucketed as in progress.
     */
    private val labels = linkedMapOf(
        "PENDING_PAY" to "待支付",
        "PENDING_ACCEPT" to "待接单",
        "ESCROWED" to "待接单",
        "ACCEPTED" to "已接单",
        "IN_SERVICE" to "服务中",
        "PENDING_ACCEPTANCE" to "待你验收",
        "ACCEPTANCE_REJECTED" to "验收驳回",
        "RELEASING" to "放款中",
        "COMPLETED" to "已完成",
        "REVIEWED" to "已评价",
        "REFUNDING" to "退款中",
        "REFUNDED" to "已退款",
        "CANCELLED" to "已取消",
        "DISPUTED" to "争议中",
    )

    /**
     * Every labelled code in declaration order, starting with PENDING_PAY.
     */
    val all: List<String> = labels.keys.toList()

    fun label(status: String) = labels[status] ?: status

    /** 订单状态分组（见 [MatterBucket]） */
    fun bucket(status: String): MatterBucket = when (status) {
        "PENDING_PAY", "PENDING_ACCEPT", "PENDING_ACCEPTANCE",
        "ACCEPTANCE_REJECTED", "DISPUTED" -> MatterBucket.ACTION_REQUIRED
        "ESCROWED", "ACCEPTED", "IN_SERVICE", "RELEASING", "REFUNDING" -> MatterBucket.IN_PROGRESS
        else -> MatterBucket.FINISHED
    }

    fun bucketLabel(bucket: MatterBucket): String = when (bucket) {
        MatterBucket.ACTION_REQUIRED -> "待我处理"
        MatterBucket.IN_PROGRESS -> "进行中"
        MatterBucket.FINISHED -> "已结束"
    }

    /** 终态（已完成/已评价/已取消/已退款）判定用。 */
    private val endedStatuses = setOf("COMPLETED", "REVIEWED", "CANCELLED", "REFUNDED")
    /**
     * Null counts as not ended; RELEASING and REFUNDING are not ended, although stepIndex already
     * places RELEASING on the last step.
     */
    fun isEnded(status: String?) = status != null && status in endedStatuses

    /**
     * PENDING_ACCEPTANCE uses brand even though it is bucketed as action required; CANCELLED,
     * REFUNDED and unknown codes fall to ink3.
     */
    fun color(status: String): Color = when (status) {
        "PENDING_PAY", "PENDING_ACCEPT", "ESCROWED", "ACCEPTANCE_REJECTED" -> warn
        "ACCEPTED", "IN_SERVICE", "RELEASING", "PENDING_ACCEPTANCE" -> brand
        "DISPUTED", "REFUNDING" -> risk
        "COMPLETED", "REVIEWED" -> trust
        else -> ink3
    }

    /** 进度点序：6 步（待支付→待接单→已接单→服务中→待验收→已完成） */
    val steps = listOf("待支付", "待接单", "已接单", "服务中", "待验收", "已完成")

    /** 当前订单在 [steps] 中的进度下标；取消/退款/争议等离散状态返回 -1（不画进度条） */
    fun stepIndex(status: String): Int = when (status) {
        "PENDING_PAY" -> 0
        "PENDING_ACCEPT", "ESCROWED" -> 1
        "ACCEPTED" -> 2
        "IN_SERVICE" -> 3
        "PENDING_ACCEPTANCE", "ACCEPTANCE_REJECTED" -> 4
        "COMPLETED", "REVIEWED", "RELEASING" -> 5
        else -> -1   // CANCELLED/REFUNDING/REFUNDED/DISPUTED 等离散态不画进度
    }
}
