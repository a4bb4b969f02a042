/*
 * Maps numeric server error codes, plus an optional server message, to user-facing Chinese text.
 * messageFor holds the main table, with paramMessage refining code 1001. coverMessage and
 * listingOrderMessage pass certain exact 1001 server texts through unchanged and otherwise defer
 * to messageFor.
 */
package com.rennolix.app.core.network

object ErrorMessages {
    const val NETWORK: String = "网络异常，请稍后重试"

    /** 错误码对应的中文提示文案 */
    fun messageFor(code: Int, serverMessage: String?): String {
        // Listed codes match before the range branches, so 3002 gets its own text while an
        // unlisted 3005 falls into 3000..3999. Codes outside 1000..4999 use the server text.
        return when (code) {
            1001 -> paramMessage(serverMessage)
            1002 -> "登录已过期，请重新登录"
            1003 -> "没有操作权限"
            1004 -> "操作太频繁，请稍后再试"
            1005 -> "操作正在处理中，请勿重复提交"
            // A null, empty or whitespace-only server message falls back to the fixed text.
            1007 -> serverMessage?.takeIf { it.isNotBlank() } ?: "内容未通过安全审核"
            1008 -> serverMessage?.takeIf { it.isNotBlank() } ?: "内容安全审核未完成，已拒绝发布"
            2001 -> "验证码错误或已过期"
            2002 -> "请先绑定手机号"
            2003 -> "请先完成实名认证"
            2004 -> "账号已被封禁"
            2005 -> "账号或密码错误"
            2006 -> "无法完成注册"
            2013 -> "请先确认无犯罪记录承诺"
            2016 -> "发布正在处理中，请稍后查看结果"
            2007, 2008, 2009, 2010, 2011, 2012 ->
                serverMessage?.takeIf { it.isNotBlank() } ?: "操作失败，请稍后重试"
            3001 -> "订单不存在或已删除"
            3002 -> "当前订单状态不支持该操作"
            3003 -> "请先确认验收条款"
            3004 -> "该订单已评价过"
            4001 -> "支付渠道异常，请稍后重试"
            4002 -> "分账失败，请联系客服"
            4003 -> "余额不足"
            4004 -> "操作正在处理中，请勿重复提交"
            4005 -> "提现审核未通过"
            4007 -> "报价已过期，请重新预估"
            4008 -> "费率或余额已变化，请重新确认"
            4009 -> "当前暂停受理新提现申请"
            in 1000..1999 -> "请求失败，请稍后重试"
            in 2000..2999 -> "账号异常，请稍后重试"
            in 3000..3999 -> "订单操作失败，请稍后重试"
            in 4000..4999 -> "资金操作失败，请联系客服"
            else -> serverMessage?.takeIf { it.isNotBlank() } ?: "操作失败，请稍后重试"
        }
    }

    /**
     * Passes the server text through only on an exact match with code 1001. Any other text,
     * including null, goes through messageFor.
     */
    fun coverMessage(code: Int, serverMessage: String?): String? {
        return when {
            code == 1001 && serverMessage == "照片须为不超过 5 MB 的有效 PNG 或 JPEG，像素总数不能超过 1500 万" ->
                serverMessage
            else -> messageFor(code, serverMessage)
        }
    }

    /** 挂牌下单相关的 1001 错误原样返回服务端文案，其余按错误码映射 */
    fun listingOrderMessage(code: Int, serverMessage: String?): String {
        return when {
            // A null message is never in the set, so checkNotNull cannot throw here.
            code == 1001 && serverMessage in setOf(
                    "不能购买自己挂牌的服务",
                    "挂牌不存在或已删除",
                    "挂牌不在售，无法下单",
                    "挂牌缺少验收条款，无法下单",
                ) -> checkNotNull(serverMessage)
            else -> messageFor(code, serverMessage)
        }
    }

    private fun paramMessage(serverMessage: String?): String {
        return when {
            // The == true comparison sends a null message to the generic parameter text.
            serverMessage?.contains("72 bytes") == true -> "密码过长，请缩短后再试"
            else -> "请求参数有误，请检查后重试"
        }
    }
}
