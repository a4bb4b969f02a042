/*
 * One message in a thread, optionally carrying voice, a photo flag or sticker.
 */
package com.rennolix.app.feature.chat

internal data class DmMessage(
    val id: Long,
    val fromMe: Boolean,
    val text: String,
    val voice: DmVoicePayload? = null,
    val photo: Boolean = false,
    val sticker: String? = null,
)
