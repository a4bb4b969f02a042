package com.rennolix.app.feature.update

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Restarts the download-state poller each time the lifecycle resumes and cancels it on pause.
 */
internal suspend fun AppUpdateDownloads.collectWhileResumed(
    lifecycle: Lifecycle,
    update: PendingApkUpdate,
    state: MutableState<ApkDownloadState>,
) = lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { DownloadStatePoller(this@collectWhileResumed, update, state)() }
