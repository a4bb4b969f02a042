/*
 * Holds the fifteen arguments of voiceMicButtonContent and, when called as a composable content
 * lambda, forwards them unchanged, followed by the Composer and change flags.
 */
package com.rennolix.app.feature.agent

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Brush

/**
 * Implementing (Composer, Int) -> Unit lets an instance stand wherever that content lambda type is
 * expected, with its captured values fixed for the instance's lifetime.
 */
class VoiceMicButtonContentLambda(
    private val onTap: () -> Unit,
    private val onListeningChange: (Boolean) -> Unit,
    private val onEffect: (VoiceEffect) -> Unit,
    private val onMessage: (String) -> Unit,
    private val recognizer: VoiceRecognizer,
    private val selected: Boolean?,
    private val key: Long,
    private val hoverFrom: Float,
    private val hoverTo: Float,
    private val brush: Brush,
    private val gate: VoiceDraftGate?,
    private val prefix: String,
    private val width: Int,
    private val height: Int,
    private val count: Int,
) : (
    Composer,
    Int
) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Arguments are positional, and several share a type (the two Floats, the three Ints), so
        // a reordering would still compile.
        voiceMicButtonContent(
            onTap,
            onListeningChange,
            onEffect,
            onMessage,
            recognizer,
            selected,
            key,
            hoverFrom,
            hoverTo,
            brush,
            gate,
            prefix,
            width,
            height,
            count,
            composer,
            changed,
        )
    }
}
