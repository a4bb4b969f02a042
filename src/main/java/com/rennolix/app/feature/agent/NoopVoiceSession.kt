/*
 * A singleton VoiceSession whose stop and cancel calls do nothing.
 */
package com.rennolix.app.feature.agent

internal object NoopVoiceSession : VoiceSession {
    override fun stop() = Unit

    override fun cancel() = Unit
}
