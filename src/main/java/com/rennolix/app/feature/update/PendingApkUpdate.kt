package com.rennolix.app.feature.update

import android.net.Uri

/**
 * id is the key passed to observe when collecting download progress.
 */
data class PendingApkUpdate(
    val id: Long,
    val build: Int,
    val versionName: String,
    val source: Uri,
)
