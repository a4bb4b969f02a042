/*
 * Describes a voice message by its length in seconds and an optional transcript.
 */
package com.rennolix.app.feature.chat

data class DmVoicePayload(val seconds: Int, val transcript: String? = null)
