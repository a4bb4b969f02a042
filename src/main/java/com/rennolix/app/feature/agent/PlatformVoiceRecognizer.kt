/*
 * Runs one Chinese free-form listening session on Android's SpeechRecognizer and passes partial
 * transcripts and a final transcript or error to a VoiceListener. The work happens in a fixed
 * order: check availability, create the recognizer, register callbacks, start listening, then
 * return a session. One DeliveryGate per session is shared by the callbacks and by the session's
 * stop and cancel. Once a terminal outcome goes out, the gate makes later callbacks quiet and lets
 * destroy run only once.
 */
package com.rennolix.app.feature.agent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

class PlatformVoiceRecognizer(private val context: Context) : VoiceRecognizer {

    /**
     * If the service is unavailable, creation fails or startListening throws, the listener gets
     * onError and NoopVoiceSession comes back instead of a live session.
     */
    override fun listen(listener: VoiceListener): VoiceSession {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            listener.onError("这台手机没有可用的语音识别服务")
            return NoopVoiceSession
        }
        val recognizer = try {
            SpeechRecognizer.createSpeechRecognizer(context)
        } catch (e: Exception) {
            listener.onError("这台手机没有可用的语音识别服务")
            return NoopVoiceSession
        }
        // This gate is the only state the callback object below and the returned session share.
        val gate = DeliveryGate()

        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onError(error: Int) {
                // A late error after a result, a failed start or stop, or a cancel is dropped, so
                // the listener sees a single terminal outcome.
                if (gate.delivered) return
                gate.delivered = true
                listener.onError(voiceFailureMessage(error))
                // The recognizer is destroyed only after the listener is notified, and destroyOnce
                // makes a later cancel harmless.
                recognizer.destroyOnce(gate)
            }

            override fun onResults(results: Bundle) {
                if (gate.delivered) return
                gate.delivered = true
                // bestTranscript gives "" when the bundle lacks a results list, so onFinal can
                // receive an empty string.
                listener.onFinal(results.bestTranscript())
                recognizer.destroyOnce(gate)
            }

            override fun onPartialResults(partialResults: Bundle) {
                if (gate.delivered) return
                val text = partialResults.bestTranscript()
                // Empty partials are skipped, so a bundle with no results list forwards nothing.
                if (text.isNotEmpty()) listener.onPartial(text)
            }

            override fun onReadyForSpeech(params: Bundle?) = Unit
            override fun onBeginningOfSpeech() = Unit
            override fun onRmsChanged(rmsdB: Float) = Unit
            override fun onBufferReceived(buffer: ByteArray?) = Unit
            override fun onEndOfSpeech() = Unit
            override fun onEvent(eventType: Int, params: Bundle?) = Unit
        })
        try {
            recognizer.startListening(chineseFreeFormIntent(context))
        } catch (e: Exception) {
            // Marking delivered first means any callback that arrives after this failure is
            // ignored.
            gate.delivered = true
            listener.onError("这台手机没有可用的语音识别服务")
            recognizer.destroyOnce(gate)
            return NoopVoiceSession
        }
        return object : VoiceSession {
            /**
             * stop only asks the recognizer to finish. The outcome normally arrives later through
             * onResults or onError, which also destroy it.
             */
            override fun stop() {
                try {
                    recognizer.stopListening()
                } catch (e: Exception) {
                    // Emit a single terminal outcome when no callback is guaranteed.
                    if (!gate.delivered) {
                        gate.delivered = true
                        listener.onError("这台手机没有可用的语音识别服务")
                        recognizer.destroyOnce(gate)
                    }
                }
            }

            override fun cancel() {
                // The listener was already told, so only the recognizer is released. destroyOnce
                // skips this if a callback already destroyed it.
                if (gate.delivered) {
                    recognizer.destroyOnce(gate)
                    return
                }
                // Set before cancelling, so an error raised by the cancel is not forwarded. Cancel
                // itself never calls the listener.
                gate.delivered = true
                try {
                    recognizer.cancel()
                } catch (e: Exception) {
                    // Cancellation failures are ignored; the recognizer is destroyed below.
                }
                recognizer.destroyOnce(gate)
            }
        }
    }

    /**
     * The gate's destroyed flag limits destroy() to one call across all callbacks, stop and
     * cancel.
     */
    private fun SpeechRecognizer.destroyOnce(gate: DeliveryGate) {
        if (gate.destroyed) return
        gate.destroyed = true
        try {
            destroy()
        } catch (e: Exception) {
            // Failures while destroying the recognizer are ignored.
        }
    }
}

/** 中文自由说的识别请求；开启中间结果，供 onPartialResults 实时回显。 */
internal fun chineseFreeFormIntent(context: Context): Intent =
    Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN")
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.packageName)
    }

/** 识别结果里置信度最高的一条（列表首项）；没有结果时为空串。 */
internal fun Bundle.bestTranscript(): String =
    getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
