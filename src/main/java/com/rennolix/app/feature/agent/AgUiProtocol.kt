/*
 * Reads an SSE body line by line, joins the data lines of each event, parses the joined text as a
 * JSON object and feeds it to an AgUiDecoder until the decoder returns an outcome.
 */
package com.rennolix.app.feature.agent

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.io.BufferedReader
import java.io.IOException

/** Accepts a complete, strictly top-level AG-UI SSE payload. */
@Throws(IOException::class)
fun readAgUiSse(reader: BufferedReader, input: AgUiTurnInput, onEvent: (AgentSseEvent) -> Unit): AgUiStreamEnd {
    val decoder = AgUiDecoder(input, onEvent)
    val frame = StringBuilder()
    while (true) {
        // If input ends before the decoder returns an outcome, the result is INTERRUPTED, even
        // when a frame is still buffered.
        val line = reader.readLine() ?: return AgUiStreamEnd.INTERRUPTED
        when {
            line.isEmpty() && frame.isNotEmpty() -> {
                val json = try {
                    Json.parseToJsonElement(frame.toString()) as? JsonObject
                } catch (e: IllegalArgumentException) {
                    null
                } ?: return AgUiStreamEnd.FAILED
                frame.clear()
                decoder.frame(json)?.let { return it }
            }
            // Other fields and comment lines are skipped; several data lines in one event are
            // joined with newlines.
            line == "data" || line.startsWith("data:") -> {
                if (frame.isNotEmpty()) frame.append('\n')
                frame.append(line.removePrefix("data").removePrefix(":").removePrefix(" "))
            }
        }
    }
}

internal val productId = Regex("[0-9a-f]{32}")
