package com.rennolix.app.feature.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.rennolix.app.feature.agent.PlatformVoiceRecognizer
import com.rennolix.app.feature.agent.VoiceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Press of the hold-to-talk gesture: without the mic permission it only asks for it; otherwise it
 * starts a recording for the session and live recognition, and marks the hold as running.
 */
internal fun beginHold(
    context: Context,
    micPermission: ManagedActivityResultLauncher<String, Boolean>,
    holdRef: DmHoldRef,
    voiceCapture: DmVoiceCapture,
    session: ChatSession,
    recognizer: PlatformVoiceRecognizer,
    holding: MutableState<Boolean>,
    amplitudes: MutableState<List<Int>>,
    holdSeconds: MutableState<Int>,
    liveSpoken: MutableState<String>,
) {
    // Once the screen has gone no new hold may start.
    if (holdRef.disposed) return
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        micPermission.launch(Manifest.permission.RECORD_AUDIO)
        return
    }
    amplitudes.value = emptyList()
    holdSeconds.value = 0
    liveSpoken.value = ""
    val output = voiceCapture.allocate(session.id)
    // A recorder that cannot start leaves no file and no hold; the release then finds nothing.
    val recording = voiceCapture.start(context, output) ?: return
    holdRef.recording = recording
    holdRef.pendingFile = output
    holdRef.startedAt = System.currentTimeMillis()
    val transcript = TranscriptBuffer()
    holdRef.transcript = transcript
    holdRef.session = recognizer.listen(object : VoiceListener {
        override fun onPartial(text: String) {
            transcript.hear(text, done = false)
            if (text.isNotBlank()) liveSpoken.value = text
        }

        override fun onFinal(text: String) {
            transcript.hear(text, done = true)
            if (text.isNotBlank()) liveSpoken.value = text
        }

        // Recognition is optional: the clip is still sent, only without text.
        override fun onError(message: String) = transcript.fail()
    })
    holding.value = true
}

/**
 * Release of the hold: [cancel] drops the clip; [toText] sends what was recognised as a text message
 * instead of the clip; otherwise the clip is sent with its transcript. Holds under one second are
 * dropped as too short.
 */
internal fun endHold(
    holdRef: DmHoldRef,
    scope: CoroutineScope,
    holding: MutableState<Boolean>,
    liveSpoken: MutableState<String>,
    snackbar: SnackbarHostState,
    session: ChatSession,
    vm: ChatViewModel,
    cancel: Boolean,
    toText: Boolean,
) {
    holding.value = false
    val recording = holdRef.recording ?: return
    holdRef.recording = null
    val voiceSession = holdRef.session
    holdRef.session = null
    val transcript = holdRef.transcript
    val heldMs = System.currentTimeMillis() - holdRef.startedAt
    if (cancel) {
        voiceSession?.cancel()
        recording.cancel()
        holdRef.pendingFile = null
        return
    }
    scope.launch {
        // The final transcript may still be on its way; the live preview stands in when none came.
        val spoken = transcript.awaitStop(voiceSession) ?: liveSpoken.value.takeIf { it.isNotBlank() }
        when {
            dmVoiceTooShort(heldMs) -> {
                recording.cancel()
                showNotice(scope, snackbar, DmVoiceCopy.TOO_SHORT)
            }
            toText -> {
                recording.cancel()
                if (spoken == null) showNotice(scope, snackbar, DmVoiceCopy.TRANSCRIPT_UNAVAILABLE)
                else vm.send(session.id, spoken)
            }
            else -> {
                val clip = recording.finish()
                val seconds = (heldMs / 1000L).toInt().coerceAtMost(DmVoiceCopy.MAX_SECONDS)
                if (clip == null) showNotice(scope, snackbar, DmVoiceCopy.RECORD_FAILED)
                else vm.sendVoice(session.id, seconds, clip.path, spoken)
            }
        }
        holdRef.pendingFile = null
    }
}
