package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.PublishDraftWire
import com.rennolix.app.core.network.RetrofitClient
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.decodeFromJsonElement

suspend fun AgentChatViewModel.restoreIfNeeded(selectedThreadId: String?) {
        try {
            try {
                val foregroundThread = selectedThreadId
                val targetThread = foregroundThread ?: sessionPrefs.lastThread()
                // Nothing runs with no thread to load, once restoring has ended, or if messages
                // are already shown.
                if (targetThread.isNullOrBlank() || !restoring || _messages.value.isNotEmpty()) {
                    return
                }
                val response = agentThreadApi.messages(targetThread)
                val data = response.data
                // A reply for a different thread counts as a failure, the same as an error code.
                if (response.code != 0 || data == null || data.threadId != targetThread) {
                    // Only an explicitly selected thread reports failure; a fallback to the last
                    // saved thread fails silently.
                    if (foregroundThread != null) {
                        _selectedThreadState.value = SelectedThreadState.Failed(
                            if (response.code == 0) {
                                "未能读取这段聊天"
                            } else {
                                ErrorMessages.messageFor(response.code, response.message)
                            },
                        )
                    }
                    return
                }
                // Checked again after the network call, because restoring may have ended or
                // messages may have arrived meanwhile.
                if (!restoring || _messages.value.isNotEmpty()) {
                    return
                }
                threadId = data.threadId
                savedState["activeThread"] = data.threadId
                val restored = buildList {
                    data.messages.forEach { message ->
                        // Only the leading yyyy-MM-dd part of the timestamp is kept.
                        val createdOn = message.createdAt?.take(10)?.let {
                            runCatching { LocalDate.parse(it) }.getOrNull()
                        }
                        when (message.role) {
                            "user" -> add(
                                AgentMessage(
                                    id = nextId++,
                                    isUser = true,
                                    text = message.content,
                                    attachments = message.attachments,
                                    createdAt = createdOn,
                                ),
                            )
                            "assistant" -> if (!message.content.isBlank()) {
                                add(
                                    AgentMessage(
                                        id = nextId++,
                                        isUser = false,
                                        text = message.content,
                                        createdAt = createdOn,
                                    ),
                                )
                            }
                        }
                    }
                    data.draft?.let { wire ->
                        runCatching {
                            val json = RetrofitClient.json
                            val decoded = json.decodeFromJsonElement<PublishDraftWire>(wire)
                            val id = nextId++
                            val draft = decoded.toPublishDraft()
                            add(AgentMessage(id = id, isUser = false, text = "", draft = draft))
                        }
                    }
                    data.results.orEmpty().forEach { timelineResult ->
                        add(
                            AgentMessage(
                                id = nextId++,
                                isUser = false,
                                text = "",
                                result = PublishResultUi(
                                    listingId = timelineResult.listingId,
                                    title = "",
                                    status = timelineResult.status,
                                    summary = "",
                                    mainImageUrl = null,
                                    price = null,
                                    postTime = "",
                                    edit = "",
                                ),
                            ),
                        )
                    }
                }
                // A final guard so a restore never overwrites messages added while the list was
                // being built.
                if (_messages.value.isEmpty() && restored.isNotEmpty()) {
                    _messages.value = restored
                    refreshResults()
                }
                if (selectedThreadId != null) {
                    _selectedThreadState.value = SelectedThreadState.Ready
                    sessionPrefs.saveLastThread(data.threadId)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // The error is shown only if no thread has been set yet.
                if (selectedThreadId != null && threadId == null) {
                    _selectedThreadState.value = SelectedThreadState.Failed("网络异常，请稍后重试")
                }
            }
        } finally {
            // Runs on every exit, early returns included. Any outcome except Failed counts as
            // restored.
            restored = _selectedThreadState.value !is SelectedThreadState.Failed
            restoring = false
        }
    }
