/*
 * Collects speech-to-text results during a call so the final transcript can be read after the
 * voice session stops. Both hear and fail wake a waiting awaitStop through finish.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.feature.agent.VoiceSession
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

// 通话转写缓冲：stop() 后等待终态到达再读取 transcript；超时只是安全网（终态未到则降级用 partial）。
class TranscriptBuffer {
    private var spoken: String? = null
    private var finished = false
    private var waiter: CompletableDeferred<Unit>? = null

    /** 记录非空转写；done 为 true 表示轮次结束，收尾。 */
    fun hear(text: String, done: Boolean) {
        // Blank updates never overwrite earlier text, so a late empty final keeps the last
        // partial.
        if (text.isNotBlank()) spoken = text
        if (done) finish()
    }

    /** 会话失败等未产生终态的路径：直接收尾，保留已收 partial。 */
    fun fail() {
        finish()
    }

    /** 返回最近一次非空转写，无则 null。 */
    fun peek(): String? = spoken?.takeIf { it.isNotBlank() }

    /** 调 stop() 后最多等待 [timeoutMs] 让终态到达，再返回已收转写。 */
    suspend fun awaitStop(session: VoiceSession?, timeoutMs: Long = 1200): String? {
        // When already finished or there is no session, nothing is awaited and stop is not called.
        if (finished || session == null) return peek()
        val deferred = CompletableDeferred<Unit>().also { waiter = it }
        if (finished) return peek()                       // 注册后再检一次，防竞态丢通知
        session.stop()
        if (!finished) withTimeoutOrNull(timeoutMs) { deferred.await() }
        return peek()
    }

    private fun finish() {
        // Repeated calls are no-ops, so only the first end signal counts.
        if (finished) return
        finished = true
        waiter?.complete(Unit)
    }
}
