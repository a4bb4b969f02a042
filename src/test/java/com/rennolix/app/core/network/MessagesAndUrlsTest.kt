/*
 * Pins how ErrorMessages maps server error codes to user-facing text, and what resolveCoverUrl and
 * resolveAvatarUrl accept from server-sent paths against an API base URL.
 */
package com.rennolix.app.core.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessagesAndUrlsTest {
    @Test fun `specific codes win over their range, and server text only where allowed`() {
        assertEquals("验证码错误或已过期", ErrorMessages.messageFor(2001, "x"))
        // 2999 has no message of its own and falls back to the 2xxx range's text, while 2001 gets
        // its specific one.
        assertEquals("账号异常，请稍后重试", ErrorMessages.messageFor(2999, "x"))
        assertEquals("内容含违规信息", ErrorMessages.messageFor(1007, "内容含违规信息"))
        // Blank server text is ignored, and code 1007 falls back to its fixed text.
        assertEquals("内容未通过安全审核", ErrorMessages.messageFor(1007, " "))
        assertEquals("密码过长，请缩短后再试", ErrorMessages.messageFor(1001, "password exceeds 72 bytes"))
        assertEquals("服务端说明", ErrorMessages.messageFor(9001, "服务端说明"))
        assertEquals("不能购买自己挂牌的服务", ErrorMessages.listingOrderMessage(1001, "不能购买自己挂牌的服务"))
        assertEquals("请求参数有误，请检查后重试", ErrorMessages.listingOrderMessage(1001, "别的"))
    }

    @Test fun `covers and published avatars resolve under the API base`() {
        val base = "https://api.test/api/"
        // A leading slash does not reset to the host root: the path is appended under /api/.
        assertEquals("https://api.test/api/covers/1.jpg", resolveCoverUrl("/covers/1.jpg", base))
        assertEquals("http://cdn.test/a.png", resolveCoverUrl(" http://cdn.test/a.png ", base))
        assertNull(resolveCoverUrl("  ", base))
        val avatar = "/user/avatars/42/0123456789abcdef0123456789abcdef0123.jpg"
        assertEquals("https://api.test/api$avatar", resolveAvatarUrl(avatar, base))
        // An avatar path is accepted only in its exact shape; a user id with a leading zero, or an
        // absolute URL carrying credentials, resolves to null.
        assertNull(resolveAvatarUrl("/user/avatars/042/0123456789abcdef0123456789abcdef0123.jpg", base))
        assertNull(resolveAvatarUrl("https://user:pw@cdn.test/a.jpg", base))
        assertEquals("https://cdn.test/a.jpg", resolveAvatarUrl("https://cdn.test/a.jpg", base))
    }
}
