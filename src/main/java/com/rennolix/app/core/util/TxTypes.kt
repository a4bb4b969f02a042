/*
 * Maps account transaction type codes to Chinese labels for ledger entries, falling back to the
 * raw code.
 */
package com.rennolix.app.core.util

/** 账户流水类型枚举 -> 中文标签。 */
object TxTypes {
    fun label(type: String): String = when (type) {
        "ESCROW_IN" -> "托管入账"
        "COMMISSION" -> "平台抽成"
        "RELEASE" -> "放款"
        "PROVIDER_INCOME" -> "服务收入"
        "REFUND" -> "退款"
        "WITHDRAW" -> "提现"
        "INSURANCE_FEE" -> "保费"
        else -> type   // 未知类型兜底显示原英文码
    }
}
