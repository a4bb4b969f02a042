package com.rennolix.app.feature.agent

/**
 * The plain in/out a live voice conversation drives, independent of any recogniser SDK.
 */
interface VoiceListener {
    /** Live partial transcript while the user speaks. */
    fun onPartial(text: String)

    /** A final utterance. */
    fun onFinal(text: String)

    /** A recognition error surfaced from the recogniser. */
    fun onError(message: String)
}
