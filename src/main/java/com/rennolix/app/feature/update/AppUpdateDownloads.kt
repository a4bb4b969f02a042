/*
 * Keeps a single pending update download, saving its download id, build, version name and source
 * URL in private preferences so `restore` can rebuild it after a process restart. `enqueue` keeps
 * an existing record only if it is the same build and has not failed; otherwise it drops the
 * record and starts a system download into the app's external downloads folder. `state` turns the
 * download manager's status into three states. `installerIntent` needs READY: it copies the file
 * into cache, checks package, build and signers, and returns a view intent carrying a content URI.
 * Any failed check deletes the staged copy.
 */
package com.rennolix.app.feature.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Downloads an HTTPS APK through the system download manager and hands a verified copy to the
 * platform installer. It never installs silently.
 */
class AppUpdateDownloads(private val context: Context) {
    /**
     * checkNotNull makes construction fail at once if the download service is unavailable.
     */
    private val manager = checkNotNull(context.getSystemService(DownloadManager::class.java))
    /**
     * The preferences hold only the current download; remove clears the whole file, not just these
     * keys.
     */
    private val prefs = context.getSharedPreferences("app-update-download", Context.MODE_PRIVATE)
    /**
     * Staged copies live here under names from installFile, one per download id.
     */
    private val installCache = File(context.cacheDir, "app-updates")

    /**
     * With no saved id (default -1) this returns null and changes nothing. A saved id whose fields
     * fail the checks enqueue applies is removed together with its download and staged file.
     */
    fun restore(): PendingApkUpdate? {
        val id = prefs.getLong("id", -1L)
        val build = prefs.getInt("build", 0)
        val name = prefs.getString("versionName", "").orEmpty()
        val uri = validHttpsUri(prefs.getString("url", "").orEmpty())
        if (id < 0L) return null
        return if (build > 25 && name.isNotBlank() && uri != null && uri.isDirectApk()) {
            PendingApkUpdate(id, build, name, uri)
        } else {
            remove(id)
            null
        }
    }

    /**
     * Synchronized so two callers on one instance cannot both find no record and start two
     * downloads whose saved records overwrite each other.
     */
    @Synchronized
    fun enqueue(build: Int, versionName: String, source: Uri): PendingApkUpdate {
        require(build > 25 && versionName.isNotBlank())
        require(validHttpsUri(source.toString()) != null && source.isDirectApk())
        // A second request for build 30 while build 30 is DOWNLOADING or READY returns the
        // existing record. A failed download or a different build is removed first.
        restore()?.let { existing ->
            if (existing.build == build && state(existing) != ApkDownloadState.FAILED) return existing
            remove(existing.id)
        }

        // The random UUID keeps each download's file name unique, even for a repeated build.
        val fileName = "youban-$build-${UUID.randomUUID()}.apk"
        val request = DownloadManager.Request(source)
            .setTitle("有伴 $versionName")
            .setDescription("正在下载更新")
            .setMimeType(APK_MIME_TYPE)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        val id = manager.enqueue(request)
        if (id < 0L) throw IOException("Could not enqueue update")
        // commit writes synchronously, so a failed write is seen here and the download is
        // cancelled rather than left untracked.
        val saved = prefs.edit()
            .putLong("id", id)
            .putInt("build", build)
            .putString("versionName", versionName)
            .putString("url", source.toString())
            .commit()
        if (!saved) {
            manager.remove(id)
            throw IOException("Could not save update download")
        }
        return PendingApkUpdate(id, build, versionName, source)
    }

    fun state(update: PendingApkUpdate): ApkDownloadState {
        val query = DownloadManager.Query().setFilterById(update.id)
        val status = manager.query(query).use { cursor ->
            if (cursor == null || !cursor.moveToFirst()) return ApkDownloadState.FAILED
            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
        }
        return when (status) {
            DownloadManager.STATUS_PENDING,
            DownloadManager.STATUS_PAUSED,
            DownloadManager.STATUS_RUNNING -> ApkDownloadState.DOWNLOADING
            DownloadManager.STATUS_SUCCESSFUL -> ApkDownloadState.READY
            else -> ApkDownloadState.FAILED
        }
    }

    fun installerIntent(update: PendingApkUpdate): Intent {
        check(state(update) == ApkDownloadState.READY)
        check(installCache.isDirectory || installCache.mkdirs())
        val staged = installFile(update.id)
        if (!staged.isFile) {
            // Copying to a .part file and then renaming means the staged file exists only when
            // complete, so the isFile check never reuses a truncated copy.
            val temporary = File(installCache, "update-${update.id}.part.apk")
            try {
                ParcelFileDescriptor.AutoCloseInputStream(manager.openDownloadedFile(update.id)).use { body ->
                    FileOutputStream(temporary).use { output -> body.copyTo(output) }
                }
                if (!temporary.renameTo(staged)) throw IOException("Could not stage the downloaded update")
            } catch (error: Exception) {
                staged.delete()
                throw error
            } finally {
                // This cleans up the partial file on both paths; after a successful rename it no
                // longer exists.
                temporary.delete()
            }
        }

        // Verification runs on every call, reused copy included. A mismatch removes the download,
        // so later state calls report FAILED.
        try {
            if (!isMatchingAppUpdate(context, staged, update.build)) {
                manager.remove(update.id)
                throw InvalidUpdateApk()
            }
            // This authority must match the provider's registered authority, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.app-updates", staged)
            return Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME_TYPE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (error: Exception) {
            staged.delete()
            throw error
        }
    }

    private fun remove(id: Long) {
        manager.remove(id)
        installFile(id).delete()
        prefs.edit().clear().commit()
    }

    private fun installFile(id: Long) = File(installCache, "update-$id.apk")

    private companion object {
        const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    }
}

/**
 * Only https with a non-blank host and no user info passes; http, or a URI carrying user info,
 * gives null.
 */
fun validHttpsUri(value: String): Uri? = Uri.parse(value)
    .takeIf { it.scheme.equals("https", ignoreCase = true) && !it.host.isNullOrBlank() && it.userInfo == null }

/**
 * Only the path is checked, so a query string after .apk still passes.
 */
fun Uri.isDirectApk(): Boolean = path?.endsWith(".apk", ignoreCase = true) == true

/** Verifies package, build number, and APK signer before exposing the downloaded file to Android. */
@Throws(PackageManager.NameNotFoundException::class)
fun isMatchingAppUpdate(context: Context, apk: File, expectedBuild: Int): Boolean {
    val packageManager = context.packageManager
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        PackageManager.GET_SIGNING_CERTIFICATES
    } else {
        @Suppress("DEPRECATION")
        PackageManager.GET_SIGNATURES
    }
    // Null means the file could not be parsed as a package, and it is rejected.
    val archive = packageManager.getPackageArchiveInfo(apk.path, flags) ?: return false
    if (archive.packageName != context.packageName) return false
    @Suppress("DEPRECATION")
    val installed = packageManager.getPackageInfo(context.packageName, flags)
    val installedCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) installed.longVersionCode else installed.versionCode.toLong()
    val archiveCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) archive.longVersionCode else @Suppress("DEPRECATION") archive.versionCode.toLong()
    // With installed 40 and expected 41, an archive of 41 passes; 40 or 42 fails.
    if (archiveCode != expectedBuild.toLong() || archiveCode <= installedCode) return false
    val installedSigners = installed.signerSet()
    val archiveSigners = archive.signerSet()
    // An empty installed set fails, so two empty sets never count as a match.
    return installedSigners.isNotEmpty() && archiveSigners == installedSigners
}

/**
 * Sets make the comparison ignore signer order and duplicates.
 */
private fun PackageInfo.signerSet(): Set<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    signingInfo?.apkContentsSigners.orEmpty().toSet()
} else {
    @Suppress("DEPRECATION")
    signatures.orEmpty().toSet()
}
