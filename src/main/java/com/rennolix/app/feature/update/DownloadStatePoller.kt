/*
 * Repeatedly reads a pending update's download state on the IO dispatcher and publishes each
 * reading to a Compose state. It always reads at least once and stops at the first state other
 * than DOWNLOADING.
 */
package com.rennolix.app.feature.update

import kotlin.time.Duration.Companion.seconds

internal class DownloadStatePoller(
    private val downloads: AppUpdateDownloads,
    private val update: PendingApkUpdate,
    private val state: androidx.compose.runtime.MutableState<ApkDownloadState>
) {
    // Polls the download state once a second while the download is running.
    suspend operator fun invoke() {
        do {
            val observed = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { DownloadStateRead(downloads, update)() }
            state.value = observed
            // Waits only before another read, so a finished download exits immediately.
            if (state.value == ApkDownloadState.DOWNLOADING) {
                kotlinx.coroutines.delay(1.seconds)
            }
        } while (state.value == ApkDownloadState.DOWNLOADING)
    }
}
