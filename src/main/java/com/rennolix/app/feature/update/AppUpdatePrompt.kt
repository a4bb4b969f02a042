package com.rennolix.app.feature.update

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.AppUpdateApi
import com.rennolix.app.core.network.AppUpdateCheck
import com.rennolix.app.core.network.AppUpdateRelease
import java.util.concurrent.CancellationException
import kotlin.comparisons.maxOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withTimeoutOrNull

@Composable
fun AppUpdatePrompt(
    privacyAccepted: Flow<Boolean>,
    visible: Boolean,
    api: () -> AppUpdateApi,
    onUpdate: (AppUpdateRelease) -> Unit,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val preferences = remember(context) {
        context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE)
    }
    val skippedBuild = remember(preferences) {
        mutableStateOf(preferences.getInt(SKIPPED_UPDATE_BUILD, 0))
    }
    val openedBuild = remember { mutableStateOf(0) }
    val offered = remember { mutableStateOf<AppUpdateRelease?>(null) }

    LaunchedEffect(privacyAccepted, lifecycle) {
        privacyAccepted.collectLatest { accepted ->
            if (!accepted) {
                offered.value = null
                return@collectLatest
            }
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The plain check runs until the server has answered it once; after that only the long poll runs.
                var online = false
                while (true) {
                    if (!online) {
                        val checked = updateRequest(5000L) { api().check("android", 25) }
                        online = checked?.code == 0
                        offer(skippedBuild, openedBuild, offered, checked)
                    }
                    val awaited = updateRequest(25000L) {
                        val from = maxOf(
                            25,
                            skippedBuild.value,
                            openedBuild.value,
                            offered.value?.latestBuild ?: 0,
                        )
                        api().awaitOnline(25, from)
                    }
                    offer(skippedBuild, openedBuild, offered, awaited)
                    delay(if (online && awaited?.code == 0) 1000L else 5000L)
                }
            }
        }
    }
    val release = offered.value ?: return
    if (!visible) return
    AlertDialog(
        onDismissRequest = { dismiss(preferences, release, skippedBuild, offered) },
        confirmButton = {
            TextButton(
                onClick = {
                    openedBuild.value = release.latestBuild
                    offered.value = null
                    onUpdate(release)
                },
            ) { Text("立即更新") }
        },
        dismissButton = {
            TextButton(onClick = { dismiss(preferences, release, skippedBuild, offered) }) {
                Text("稍后")
            }
        },
        title = { Text("发现新版本 ${release.versionName}") },
        text = {
            Text(
                text = release.releaseNotes.ifBlank { "有伴新版本已发布。" },
                modifier = Modifier
                    .heightIn(max = 240.dp)
                    .verticalScroll(rememberScrollState()),
            )
        },
    )
}

private fun offer(
    skippedBuild: MutableState<Int>,
    openedBuild: MutableState<Int>,
    offered: MutableState<AppUpdateRelease?>,
    response: ApiResponse<AppUpdateCheck>?,
) {
    if (response == null || response.code != 0) return
    val update = response.data?.update ?: return
    val currentBest = maxOf(
        25, skippedBuild.value, openedBuild.value,
        offered.value?.latestBuild ?: 0,
    )
    if (update.latestBuild > currentBest &&
        update.versionName.isNotBlank() &&
        validHttpsUri(update.url) != null
    ) offered.value = update
}

private fun dismiss(
    preferences: SharedPreferences,
    release: AppUpdateRelease,
    skippedBuild: MutableState<Int>,
    offered: MutableState<AppUpdateRelease?>,
) {
    skippedBuild.value = release.latestBuild
    preferences.edit().putInt(SKIPPED_UPDATE_BUILD, skippedBuild.value).apply()
    offered.value = null
}

private const val UPDATE_PREFERENCES = "app-update-prompt"
private const val SKIPPED_UPDATE_BUILD = "skippedBuild"

private suspend fun updateRequest(
    timeoutMs: Long,
    block: suspend () -> ApiResponse<AppUpdateCheck>?,
): ApiResponse<AppUpdateCheck>? =
    try {
        withTimeoutOrNull(timeoutMs) { block() }
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        null
    }
