package com.rennolix.app.feature.update

import android.net.Uri

/**
 * id is the download manager id that state reads query when collecting download progress.
 */
data class PendingApkUpdate(
    val id: Long,
    val build: Int,
    val versionName: String,
    val source: Uri,
)
