/*
 * Runs one update check after privacy consent. On the first run it suspends until consent is true,
 * restores any pending download on IO and marks checks as allowed. A pending update ends the run
 * without a network call. Otherwise it sets CHECKING, requests with a timeout, and ends in FAILED
 * or, after offering the release, COMPLETE.
 */
package com.rennolix.app.feature.update

import com.rennolix.app.core.network.AppUpdateApi
import com.rennolix.app.core.network.AppUpdateRelease
import kotlinx.coroutines.flow.first

private class UpdateCheckLoop(
    private val privacyAccepted: kotlinx.coroutines.flow.Flow<Boolean>,
    private val canCheckUpdates: androidx.compose.runtime.MutableState<Boolean>,
    private val downloads: AppUpdateDownloads,
    private val pending: androidx.compose.runtime.MutableState<PendingApkUpdate?>,
    private val checkState: androidx.compose.runtime.MutableState<UpdateCheckState>,
    private val api: () -> AppUpdateApi,
    private val offer: (AppUpdateRelease?) -> Unit
) {
    suspend operator fun invoke() {
        try {
            // Wait for privacy consent before restoring a pending download and checking for updates.
            if (!canCheckUpdates.value) {
                // If the flow completes without a true value, first throws, and the check is
                // marked FAILED below.
                privacyAccepted.first { accepted -> AcceptedPredicate()(accepted) }
                pending.value = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    RestorePendingUpdate(downloads)()
                }
                canCheckUpdates.value = true
            }
            if (pending.value != null) {
                return
            }
            checkState.value = UpdateCheckState.CHECKING
            // Times out after 5,000 ms, yielding null, which is treated like an error response.
            val response = kotlinx.coroutines.withTimeoutOrNull(5_000) { UpdateCheckRequest(api)() }
            val check = response?.data
            if (response == null || response.code != 0 || check == null) {
                checkState.value = UpdateCheckState.FAILED
                return
            }
            offer(check.update)
            checkState.value = UpdateCheckState.COMPLETE
        } catch (error: kotlinx.coroutines.CancellationException) {
            // Rethrown so that cancellation isn't recorded as a failed check.
            throw error
        } catch (error: Exception) {
            checkState.value = UpdateCheckState.FAILED
        }
    }
}
