/*
 * Maps withdrawal channel codes and withdrawal status codes to Chinese labels; each lookup returns
 * the raw code when it is unrecognised.
 */
package com.rennolix.app.core.util

/** 提现渠道/状态枚举 -> 中文 */
object WithdrawChannels {
    fun label(channel: String): String = when (channel) {
        "BANK" -> "银行卡"
        "WECHAT" -> "微信"
        "ALIPAY" -> "支付宝"
        else -> channel
    }

    fun statusLabel(status: String): String = when (status) {
        "PENDING_AUDIT" -> "待审核"
        "AUDIT_PASSED" -> "打款中"
        "PAID" -> "已到账"
        "REJECTED" -> "已驳回"
        "FAILED" -> "失败已退回"
        else -> status
    }
}
