package com.rennolix.app.feature.chat

/** Holds shorter than one second are too short; exactly 1000 ms is accepted. */
const val DM_VOICE_MIN_MS = 1_000L
/**
 * 999 ms is too short; negative values are too.
 */
fun dmVoiceTooShort(heldMs: Long): Boolean = heldMs < DM_VOICE_MIN_MS
