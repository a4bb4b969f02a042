/*
 * Shows an update card and runs one update flow. A check starts once the first value from
 * privacyAccepted is true: it restores any pending download, fetches the latest release through
 * api and keeps that release only if offer accepts it. A direct APK link is handed to
 * AppUpdateDownloads and becomes a PendingApkUpdate, whose state is reread each time the screen
 * resumes; other links open through ACTION_VIEW. Installing goes through installerIntent and, if
 * package installs are not yet allowed, through the unknown-sources settings screen, whose result
 * replays the saved installer intent. The card shows, in order of priority, a pending download,
 * then an offered release, then the check result.
 */
package com.rennolix.app.feature.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.network.AppUpdateApi
import com.rennolix.app.core.network.AppUpdateRelease
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppUpdateScreen(
    privacyAccepted: Flow<Boolean>,
    onBack: () -> Unit,
    initialRelease: AppUpdateRelease? = null,
    api: () -> AppUpdateApi,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // Keyed on the application context, so the helper survives recomposition and is not tied to
    // one activity instance; a new helper is built only when that context changes.
    val downloads = remember(context.applicationContext) {
        AppUpdateDownloads(context.applicationContext)
    }
    // Starts from initialRelease, so a release passed in by the caller shows before any check
    // finishes; a later offer can replace it only with a higher build.
    var release by remember { mutableStateOf(initialRelease) }
    var pending by remember { mutableStateOf<PendingApkUpdate?>(null) }
    var downloadState by remember { mutableStateOf<ApkDownloadState?>(null) }
    // Set only by the check effect, from the first value of privacyAccepted; the effect that opens
    // the initial release waits on it.
    var privacyReady by remember { mutableStateOf(false) }
    var checkState by remember { mutableStateOf(UpdateCheckState.CHECKING) }
    // Raised by the retry button; each change restarts the check effect keyed on it.
    var checkAttempt by remember { mutableIntStateOf(0) }
    // Stops startDownload and installCurrent from overlapping and disables the action buttons
    // while one is running; it is cleared in finally, so a failure never leaves it set.
    var busy by remember { mutableStateOf(false) }
    // Saveable, so the installer intent held during the trip to the settings screen outlives
    // activity recreation; Intent is Parcelable, so rememberSaveable can store it.
    var permissionIntent by rememberSaveable { mutableStateOf<Intent?>(null) }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // Turns a missing handler or a refused launch into a toast with the given text instead of a
    // crash.
    fun launchIntent(intent: Intent, fallback: String) {
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            showToast(fallback)
        } catch (_: SecurityException) {
            showToast(fallback)
        }
    }

    // Returns from the "install unknown apps" settings screen and resumes the pending install.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // The result code is ignored and the permission is checked again directly. A callback with
        // no saved intent does nothing.
        val intent = permissionIntent ?: return@rememberLauncherForActivityResult
        // Cleared before launching, so a later callback cannot replay the same installer.
        permissionIntent = null
        if (context.packageManager.canRequestPackageInstalls()) {
            launchIntent(intent, "无法打开系统安装界面，请重试")
        } else {
            showToast("允许有伴安装应用后可继续更新")
        }
    }
    // Saveable, so the caller's initialRelease is opened at most once, even across rotation.
    var initiallyOpened by rememberSaveable { mutableStateOf(false) }

    // With no release yet the floor is 25: a fetched release with latestBuild 25 is dropped, and
    // one with 26 is kept.
    fun latestKnownBuild(): Int = release?.latestBuild ?: 25

    // Only accept a release that is newer than what is already known and has a usable link.
    fun offer(candidate: AppUpdateRelease?) {
        // Against a held build 28, a candidate with build 30 replaces it, while another 28 does
        // not, so repeated checks that return the same release change nothing. Candidates with a
        // blank versionName or a url that validHttpsUri rejects are dropped as well.
        if (candidate != null &&
            candidate.latestBuild > latestKnownBuild() &&
            candidate.versionName.isNotBlank() &&
            validHttpsUri(candidate.url) != null
        ) {
            release = candidate
        }
    }

    fun startDownload(build: Int, versionName: String, uri: Uri) {
        // A second tap while work is starting returns at once; the flag is read and set on the
        // main thread before launch, so the check and the set cannot interleave.
        if (busy) return
        busy = true
        // Main.immediate runs the body without a redispatch when already on the main thread, so
        // state writes happen in line.
        scope.launch(Dispatchers.Main.immediate) {
            try {
                val next = withContext(Dispatchers.IO) {
                    downloads.enqueue(build, versionName, uri)
                }
                // The state is set before pending changes, so the card shows the downloading text
                // and not the status-check text while the pending effect restarts.
                downloadState = ApkDownloadState.DOWNLOADING
                pending = next
                showToast("已开始后台下载")
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                showToast("无法开始下载，请稍后重试")
            } finally {
                busy = false
            }
        }
    }

    fun installCurrent(update: PendingApkUpdate) {
        if (busy) return
        busy = true
        scope.launch(Dispatchers.Main.immediate) {
            try {
                val installer = withContext(Dispatchers.IO) {
                    downloads.installerIntent(update)
                }
                // When installs are allowed the installer starts at once; otherwise the user is
                // sent to this app's unknown-sources setting first.
                if (context.packageManager.canRequestPackageInstalls()) {
                    launchIntent(installer, "无法打开系统安装界面，请重试")
                } else {
                    val settings = Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.fromParts("package", context.packageName, null),
                    )
                    // Stored before the settings launch so that the launcher callback can pick it
                    // up on return.
                    permissionIntent = installer
                    permissionLauncher.launch(settings)
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: InvalidUpdateApk) {
                downloadState = ApkDownloadState.FAILED
                showToast("安装包校验失败，请重新下载")
            } catch (_: Exception) {
                // Any other failure drops a stored intent, so a later settings result cannot start
                // a stale install.
                permissionIntent = null
                showToast("无法准备安装，请稍后重试")
            } finally {
                busy = false
            }
        }
    }

    fun openUpdate(value: AppUpdateRelease) {
        // A link that validHttpsUri rejects does nothing at all.
        val uri = validHttpsUri(value.url) ?: return
        // A direct APK is downloaded in the app; any other https link is opened with ACTION_VIEW.
        if (uri.isDirectApk()) {
            startDownload(value.latestBuild, value.versionName, uri)
        } else {
            launchIntent(
                Intent(Intent.ACTION_VIEW, uri),
                "无法打开更新链接，请稍后重试",
            )
        }
    }

    // Opens the release passed in by the caller once, as soon as update checks are allowed.
    LaunchedEffect(privacyReady, initialRelease) {
        // Also keyed on privacyReady, so it runs again once the check accepts privacy. It is
        // skipped when a pending download is already known, so that download is not started a
        // second time.
        if (privacyReady && initialRelease != null && !initiallyOpened) {
            initiallyOpened = true
            if (pending == null) {
                openUpdate(initialRelease)
            }
        }
    }

    LaunchedEffect(checkAttempt) {
        withContext(Dispatchers.Main.immediate) {
            checkState = UpdateCheckState.CHECKING
            // Suspends until privacyAccepted emits and uses only its first value; false ends the
            // attempt as FAILED without any network call, which leaves the retry button visible.
            privacyReady = privacyAccepted.first()
            if (!privacyReady) {
                checkState = UpdateCheckState.FAILED
                return@withContext
            }
            // A pending update that is already held is kept on retry and not reloaded.
            if (pending == null) {
                pending = downloads.restore()
            }
            try {
                // api is a factory, called only after privacy is accepted and only on the IO
                // dispatcher. If offer rejects the result the state still becomes COMPLETE, so the
                // card reports that no newer version exists.
                offer(withContext(Dispatchers.IO) { api().check("android", 25, true).data?.update })
                checkState = UpdateCheckState.COMPLETE
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                checkState = UpdateCheckState.FAILED
            }
        }
    }

    LaunchedEffect(pending, lifecycle) {
        // Restarts whenever pending or lifecycle changes; with no pending update there is nothing
        // to watch.
        val update = pending ?: return@LaunchedEffect
        withContext(Dispatchers.Main.immediate) {
            // repeatOnLifecycle runs the block again on every resume, so returning from another
            // screen refreshes the state; it is read once per resume and not polled while the
            // screen is resumed.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                downloadState = withContext(Dispatchers.IO) { downloads.state(update) }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("关于有伴") },
                navigationIcon = {
                    IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = warmInk2)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                    titleContentColor = warmInk,
                ),
            )
        },
        containerColor = warmBase,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = "当前版本 0.1.24",
                style = RennolixType.caption,
                color = warmInk2,
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .warmCard(RoundedCornerShape(22.dp))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Local copies of the delegated state allow smart casts and keep the lambdas below
                // bound to the values shown.
                val activePending = pending
                val activeRelease = release
                if (activePending != null) {
                    // A null state means the first read has not finished; DOWNLOADING and any
                    // other state fall through to the in-progress text.
                    when (downloadState) {
                        ApkDownloadState.READY -> {
                            Text(
                                text = "新版已下载",
                                style = RennolixType.cardTitle,
                                color = warmInk,
                            )
                            Text(
                                text = "有伴 ${activePending.versionName} 已下载，可以覆盖安装。",
                                color = warmInk2,
                            )
                            TextButton(
                                onClick = { installCurrent(activePending) },
                                enabled = !busy,
                            ) { Text("安装新版本") }
                        }
                        ApkDownloadState.FAILED -> {
                            Text(
                                text = "更新下载失败",
                                style = RennolixType.cardTitle,
                                color = warmInk,
                            )
                            Text(
                                text = "请检查网络或剩余存储空间后重试。",
                                color = warmInk2,
                            )
                            // Retries from the source of the pending update, so a failed download
                            // needs no fresh release check.
                            TextButton(
                                onClick = {
                                    startDownload(
                                        activePending.build,
                                        activePending.versionName,
                                        activePending.source,
                                    )
                                },
                                enabled = !busy,
                            ) { Text("重新下载") }
                        }
                        else -> Text(
                            text = if (downloadState == null) {
                                "正在检查下载状态…"
                            } else {
                                "正在下载有伴 ${activePending.versionName}…"
                            },
                            color = warmInk2,
                        )
                    }
                } else if (activeRelease != null) {
                    Text(
                        text = "发现新版本 ${activeRelease.versionName}",
                        style = RennolixType.cardTitle,
                        color = warmInk,
                    )
                    Text(
                        text = activeRelease.releaseNotes.ifBlank { "有伴新版本已发布。" },
                        color = warmInk2,
                    )
                    TextButton(
                        onClick = { openUpdate(activeRelease) },
                        enabled = !busy,
                    ) { Text("立即更新") }
                } else {
                    Text(
                        text = when (checkState) {
                            UpdateCheckState.CHECKING -> "正在检查更新…"
                            UpdateCheckState.COMPLETE -> "当前已是最新版本"
                            UpdateCheckState.FAILED -> "暂时无法检查更新"
                        },
                        style = RennolixType.cardTitle,
                        color = warmInk,
                    )
                    // Retry appears only after an attempt has ended; raising checkAttempt restarts
                    // the check effect, which first sets the state back to CHECKING.
                    if (checkState != UpdateCheckState.CHECKING) {
                        TextButton(
                            onClick = { checkAttempt += 1 },
                        ) { Text("再次检查") }
                    }
                }
            }
        }
    }
}
