/*
 * Reads the download state, turning any thrown error into FAILED so the poller always gets a
 * value.
 */
package com.rennolix.app.feature.update

internal class DownloadStateRead(private val downloads: AppUpdateDownloads, private val update: PendingApkUpdate) {
    suspend operator fun invoke(): ApkDownloadState {
        return try {
            downloads.state(update)
        } catch (error: Throwable) {
            ApkDownloadState.FAILED
        }
    }
}
