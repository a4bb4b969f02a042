/*
 * Delegates to the downloads restore; the check loop stores the result as pending.
 */
package com.rennolix.app.feature.update

internal class RestorePendingUpdate(private val downloads: AppUpdateDownloads) {
    operator fun invoke() = downloads.restore()
}
