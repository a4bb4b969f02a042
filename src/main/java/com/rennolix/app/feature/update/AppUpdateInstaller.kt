/*
 * Delegates to installerIntent to get an Intent for a pending update.
 */
package com.rennolix.app.feature.update

import android.content.Intent

internal suspend fun AppUpdateDownloads.resolveInstallerIntent(
    update: PendingApkUpdate,
): Intent = installerIntent(update)
