/*
 * Forwards to AppUpdateDownloads.enqueue, returning its PendingApkUpdate as it is.
 */
package com.rennolix.app.feature.update

import android.net.Uri

internal suspend fun AppUpdateDownloads.enqueueUpdate(
    build: Int,
    versionName: String,
    uri: Uri,
): PendingApkUpdate = enqueue(build, versionName, uri)
