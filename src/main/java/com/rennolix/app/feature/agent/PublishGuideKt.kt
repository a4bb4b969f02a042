/*
 * Turns a direct-publish result code and an optional server message into a PublishGuide. It
 * returns null for codes 0 and 1007, and unlisted codes get generic error text.
 */
@file:JvmName("PublishGuideKt")

package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.ErrorMessages

/** 直接发布结果码 → 提示；0 与 1007 返回 null。 */
fun publishGuideFor(code: Int, serverMessage: String?): PublishGuide? {
    if (code == 0 || code == 1007) return null
    // Trimming and null-folding make a whitespace-only message empty, so code 1003 with "  "
    // yields the default permission text.
    val m = serverMessage?.trim().orEmpty()
    return when (code) {
        // 1001：后端的确认卡不一致/草稿过期说明原样展示，其余走通用错误文案。
        1001 -> if (m.startsWith("发布内容与确认卡不一致") || m.startsWith("发布草稿已过期"))
            PublishGuide(m, GuideKind.ERROR)
        else
            PublishGuide(ErrorMessages.messageFor(code, serverMessage), GuideKind.ERROR)
        2003 -> PublishGuide("请先完成实名认证", GuideKind.REALNAME)
        2013 -> PublishGuide("请先确认无犯罪记录承诺", GuideKind.COMMITMENT)
        2016 -> PublishGuide("发布正在处理中，请稍后查看结果", GuideKind.ERROR)
        1003 -> PublishGuide(if (m.isEmpty()) "没有操作权限" else m, GuideKind.ERROR)
        1008 -> PublishGuide("内容审核暂不可用，请稍后重试", GuideKind.ERROR)
        else -> PublishGuide(ErrorMessages.messageFor(code, serverMessage), GuideKind.ERROR)
    }
}
