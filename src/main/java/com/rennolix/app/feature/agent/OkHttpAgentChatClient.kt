package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AgentAgUiApi
import com.rennolix.app.core.network.AgentChatApi
import com.rennolix.app.core.network.AgentChatLocation
import com.rennolix.app.core.network.AgentChatRequest
import com.rennolix.app.core.network.toAgUiRequestBody

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import kotlinx.serialization.SerializationException

/**
 * SSE over Retrofit/OkHttp. On HTTP 401, tries to refresh the bearer once and replays the request.
 * Refresh is injected.
 */
class OkHttpAgentChatClient(
    private val api: AgentChatApi,
    private val locationForChat: (suspend (Boolean) -> AgentChatLocation?)? = null,
    private val agUiApi: AgentAgUiApi? = null,
    private val refreshAccess: (suspend () -> String?)? = null,
) : AgentChatClient {

    /**
     * Each turn gets at most two attempts. The second attempt happens only after a token refresh
     * on the first one returns non-null.
     */
    override suspend fun stream(request: AgentChatRequest, onEvent: (AgentSseEvent) -> Unit): AgentTurn =
        withContext(Dispatchers.IO) {
            // Location is looked up only for chat turns whose message needs it and which carry no
            // location yet. With no locationForChat the location stays null.
            val req = if (
                (request.action == null || request.action == "chat") &&
                AgentChatLocationIntent.needsLookup(request.message) &&
                request.location == null
            ) {
                request.copy(location = locationForChat?.invoke(AgentChatLocationIntent.needsPlace(request.message)))
            } else {
                request
            }

            // Pre-flight capability probe is bounded by a timeout — if absent/slow we decode the
            // legacy SSE stream as the fallback.
            val agUiInput = agUiApi
                ?.let { transport -> AgUiTurnInput.from(req)?.takeIf { agUiAvailable(transport) } }

            for (attempt in 0..1) {
                // This list is fresh on each attempt, so a replay never sees or classifies events
                // from the discarded attempt.
                val observed = mutableListOf<AgentSseEvent>()
                try {
                    val code = readAttempt(req, agUiInput, observed, onEvent)
                    when {
                        code == 401 -> {
                            // The refresh runs only on the first attempt. A null token means no
                            // retry.
                            if (attempt == 0 && refreshAccess?.invoke() != null) {
                                continue
                            }
                            return@withContext AgentTurn.Failed(AgentFailureKind.UNAUTHORIZED)
                        }
                        code == null -> return@withContext AgentTurn.Failed(AgentFailureKind.TRANSPORT)
                        code !in 200..299 -> return@withContext AgentTurn.Failed(AgentFailureKind.TRANSPORT)
                    }

                    // An AuthExpired event inside a successful stream: on the first attempt with no
                    // meaningful output yet observed, refresh the token once and replay the turn. A replay,
                    // a turn that already emitted output, or a missing refreshed token fails UNAUTHORIZED.
                    if (observed.none { it is AgentSseEvent.AuthExpired }) return@withContext classifyAgentTurn(observed)
                    val meaningful = observed.any {
                        when (it) {
                            is AgentSseEvent.Delta -> it.text.trim().isNotEmpty()
                            is AgentSseEvent.PublishDraft,
                            is AgentSseEvent.Step,
                            is AgentSseEvent.ConfirmRequest,
                            is AgentSseEvent.ToolCall,
                            -> true
                            else -> false
                        }
                    }
                    // Short-circuit order matters here. The refresh is invoked only on the first
                    // attempt and only when nothing meaningful was shown.
                    if (attempt != 0 || meaningful || refreshAccess?.invoke() == null) {
                        return@withContext AgentTurn.Failed(AgentFailureKind.UNAUTHORIZED)
                    }
                    // attempt 0 with no meaningful output and a refreshed token: loop to the single replay.
                } catch (_: IOException) {
                    // Transport error mid-turn: classify whatever was observed so far.
                    return@withContext classifyAgentTurn(observed)
                }
            }
            // Every path of the second attempt returns, so this is reached only to give the block
            // a value.
            AgentTurn.Failed(AgentFailureKind.TRANSPORT)
        }

    /**
     * A timeout after 1,500 ms, an I/O error or bad JSON all count as unavailable. Only an enabled
     * "ag-ui/v1" capability passes.
     */
    private suspend fun agUiAvailable(transport: AgentAgUiApi): Boolean = withTimeoutOrNull(1_500) {
        try {
            val response = transport.capability()
            response.errorBody()?.close()
            val capability = response.body()
            capability?.enabled == true && capability.protocol == "ag-ui/v1"
        } catch (_: IOException) {
            false
        } catch (_: SerializationException) {
            false
        }
    } ?: false

    /**
     * One network read of the SSE stream; returns the HTTP code, or null for a successful response
     * without a body. Transport errors are thrown.
     */
    private suspend fun readAttempt(
        request: AgentChatRequest,
        agUiInput: AgUiTurnInput?,
        observed: MutableList<AgentSseEvent>,
        onEvent: (AgentSseEvent) -> Unit,
    ): Int? = suspendCancellableCoroutine { cont ->
        val call = if (agUiInput == null) {
            api.agentChat(request)
        } else {
            // agUiInput is non-null only when agUiApi was, so this check holds.
            val transport = checkNotNull(agUiApi)
            transport.run(agUiInput.body.toAgUiRequestBody())
        }
        // Cancelling the call makes the blocking execute or read throw, which frees this thread.
        cont.invokeOnCancellation { call.cancel() }
        // If already cancelled, skip the request. Cancellation has already resumed the
        // continuation.
        if (!cont.isActive) return@suspendCancellableCoroutine
        val result = runCatching {
            val response = call.execute()
            // The error body is closed so the connection is released.
            response.errorBody()?.close()
            val body = response.body()
            when {
                !response.isSuccessful || body == null -> {
                    body?.close()
                    if (response.isSuccessful) null else response.code()
                }
                else -> {
                    val deliver: (AgentSseEvent) -> Unit = { event ->
                        if (cont.isActive) {
                            observed += event
                            onEvent(event)
                        }
                    }
                    BufferedReader(InputStreamReader(body.byteStream(), Charsets.UTF_8), 8 * 1024).use { reader ->
                        if (agUiInput == null) {
                            readAgentSse(reader = reader, onEvent = deliver)
                        } else {
                            readAgUiSse(reader = reader, input = agUiInput, onEvent = deliver)
                        }
                    }
                    response.code()
                }
            }
        }
        // A caught IOException resumes as a failure and is rethrown into stream's catch.
        cont.resumeWith(result)
    }
}
