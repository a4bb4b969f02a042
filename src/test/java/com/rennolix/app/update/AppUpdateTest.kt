/*
 * Tests the update prompt and the update page against the test backend's releases, with the system
 * pieces played in-process. A DownloadManager shadow marks requests pending as they are queued, a
 * downloads provider serves finished files, finishDownload does the fetch, and package info is set
 * per staged APK. A download test opens the page from the prompt and reads the recorded download
 * id, then finishes that download. It returns to the app so the page re-reads the download, sets
 * the archive's build and signature, taps install and checks the settings or installer intent.
 */
package com.rennolix.app.update

import android.app.Activity
import android.app.DownloadManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import com.rennolix.app.AppRule
import com.rennolix.app.MainActivity
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.shadows.ShadowToast

/** The update prompt, and the update page it opens: check, download, install. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(
    shadows = [AppUpdateTest.SystemDownloadManager::class, AppUpdateTest.KeyedInterceptor::class],
    instrumentedPackages = ["androidx.compose.ui.test.internal"],
)
class AppUpdateTest {
    @get:Rule
    val rule = AppRule()

    /**
     * Plain text bytes served as the APK. The install checks take package data from archiveOf, and
     * the first APK test compares the staged bytes with these.
     */
    private val apk = "update apk of build 26".toByteArray()

    /**
     * Compose's test interceptors answer for ContinuationInterceptor whatever their own key. The update
     * page collects consent inside withContext(Dispatchers.Main.immediate); there the test one stays
     * beside the dispatcher as a second interceptor and each flow collected fails its context check.
     * Here each answers for its own key only.
     */
    @Implements(className = "androidx.compose.ui.test.internal.DelayPropagatingContinuationInterceptorWrapper", isInAndroidSdk = false)
    class KeyedInterceptor {
        // The wrapper instance being shadowed, which Robolectric injects here.
        @RealObject
        private lateinit var real: CoroutineContext.Element

        // The key is matched by identity: the wrapper's own key yields the wrapper, and any other
        // key, ContinuationInterceptor included, yields null.
        @Implementation
        fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
            @Suppress("UNCHECKED_CAST") (real as E).takeIf { real.key === key }

        // Removing the wrapper's own key leaves an empty context; removing any other key leaves
        // the wrapper in place.
        @Implementation
        fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = if (real.key === key) EmptyCoroutineContext else real
    }

    /** The system download service: a request is pending from the moment it is queued. */
    @Implements(DownloadManager::class)
    class SystemDownloadManager : ShadowDownloadManager() {
        /**
         * The status is set on the request's shadow right after the base queueing, so the page's
         * first query finds it pending.
         */
        @Implementation
        override fun enqueue(request: DownloadManager.Request): Long =
            super.enqueue(request).also { Shadow.extract<ShadowDownloadManager.ShadowRequest>(request).status = DownloadManager.STATUS_PENDING }
    }

    /** The download service's provider, through which a finished download is opened. */
    class SystemDownloads : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // The last path segment is the download id, and the file opened read-only is that
            // request's destination, where finishDownload wrote the body.
            val request = downloads().getRequest(uri.lastPathSegment!!.toLong())
            return ParcelFileDescriptor.open(File(shadowOf(request).destination.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        }
        /**
         * The other provider operations do nothing.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** FileProvider keeps each authority's roots for the process; every test has its own cache dir. */
    @Before
    fun forgetFileProviderRoots() {
        // sCache is FileProvider's static map from authority to roots. Left filled, a later test
        // would resolve files against an earlier test's cache dir.
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }

    /** The download the update page recorded. */
    private fun downloadId() = rule.app.getSharedPreferences("app-update-download", Context.MODE_PRIVATE).getLong("id", -1)

    private fun activity(): MainActivity {
        // onActivity runs the block before it returns, so the captured activity is set.
        var activity: MainActivity? = null
        rule.scenario!!.onActivity { activity = it }
        return activity!!
    }

    /**
     * Each string is read as a Signature's hex form; the tests only compare them for equality.
     */
    private fun signed(vararg certificates: String): SigningInfo = Shadow.newInstanceOf(SigningInfo::class.java).also {
        Shadow.extract<ShadowSigningInfo>(it).setSignatures(certificates.map(::Signature).toTypedArray())
    }

    /** The installed app: build 25 from the manifest, signed with certificate "0a0b". */
    private fun installedSigned() {
        shadowOf(rule.app.packageManager).getInternalMutablePackageInfo(rule.app.packageName).signingInfo = signed("0a0b")
    }

    /** What the package parser reads from the APK that was staged for download [id]. */
    private fun archiveOf(id: Long, build: Long, certificate: String) = shadowOf(rule.app.packageManager).setPackageArchiveInfo(
        File(rule.app.cacheDir, "app-updates/update-$id.apk").path,
        PackageInfo().apply { packageName = rule.app.packageName; longVersionCode = build; signingInfo = signed(certificate) },
    )

    /** Plays the download service: fetches the request's https link and reports it done. */
    private fun finishDownload(id: Long) {
        val request = shadowOf(downloads().getRequest(id))
        // A real HTTP call through OkHttp to the link the app queued, which the test backend
        // serves.
        val body = OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().use { it.body!!.bytes() }
        // The parent folders are created first, as the destination's folder may not exist yet.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(body)
        // Success is marked only after the whole file is written.
        request.status = DownloadManager.STATUS_SUCCESSFUL
    }

    /** Leaves the app for a moment and comes back. */
    private fun leaveAndReturn() {
        // Dropping to STARTED pauses the activity and RESUMED resumes it, which is when the page
        // re-reads the download.
        rule.scenario!!.moveToState(Lifecycle.State.STARTED)
        rule.scenario!!.moveToState(Lifecycle.State.RESUMED)
        rule.settle(500)
    }

    private fun openPromptedUpdate(versionName: String) {
        rule.waitFor("发现新版本 $versionName")
        rule.click("立即更新")
        rule.waitFor("关于有伴")
    }

    @Test
    fun `the prompt offers a newer release, later skips its build, and the long poll's next one opens the update page`() {
        rule.signIn()
        rule.backend.releases.publish(26, "0.1.25", "修复了若干问题", "https://www.app.example/download/26")
        rule.launch()
        rule.waitFor("修复了若干问题")
        rule.click("稍后")
        val prompt = rule.app.getSharedPreferences("app-update-prompt", Context.MODE_PRIVATE)
        // 稍后 records the skipped build; 0 is read back when nothing was stored.
        assertEquals(26, prompt.getInt("skippedBuild", 0))
        assertEquals(0, rule.nodes("发现新版本 0.1.25").fetchSemanticsNodes().size)

        // Build 27 is above the skipped 26, so the next poll prompts again.
        rule.backend.releases.publish(27, "0.1.26", "", "https://www.app.example/download/27")
        openPromptedUpdate("0.1.26")
        // The release came with the prompt: its web link opens in the browser.
        val browser = shadowOf(rule.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.app.example/download/27", browser.dataString)
        rule.waitFor("有伴新版本已发布。")
    }

    @Test
    fun `the update page's own check finds a release newer than the prompted one`() {
        rule.signIn()
        rule.backend.releases.publish(26, "0.1.25", "", "https://www.app.example/download/26")
        rule.launch()
        rule.waitFor("发现新版本 0.1.25")
        rule.settle(1500)
        // Release 27 is published just after the click and before the page shows. The page's own
        // check must therefore find 27 rather than keep the prompted 26.
        rule.compose.onNodeWithText("立即更新").performSemanticsAction(SemanticsActions.OnClick)
        rule.backend.releases.publish(27, "0.1.26", "新的更新说明", "https://www.app.example/download/27")
        rule.waitFor("关于有伴")
        rule.waitFor("发现新版本 0.1.26")
        rule.waitFor("新的更新说明")
    }

    @Test
    fun `from the profile the page finds no update, and checks again on request`() {
        rule.signIn()
        rule.launch()
        rule.waitFor("试试这些场景")
        rule.compose.onNodeWithContentDescription("菜单").performClick()
        rule.click("个人信息")
        rule.click("检查更新", substring = true)
        rule.waitFor("当前已是最新版本")
        // Published after the first check, so only 再次检查 can find it.
        rule.backend.releases.publish(26, "0.1.25", "", "https://www.app.example/download/26")
        rule.click("再次检查")
        rule.waitFor("发现新版本 0.1.25")
    }

    @Test
    fun `an APK release downloads, is re-read on return, and installs through the unknown-sources setting`() {
        installedSigned()
        // Installs from unknown sources start out refused, which forces the trip to the settings
        // page.
        shadowOf(rule.app.packageManager).setCanRequestPackageInstalls(false)
        // Registers SystemDownloads under the downloads authority so the app's open of a finished
        // download reaches its file.
        Robolectric.setupContentProvider(SystemDownloads::class.java, "downloads")
        rule.signIn()
        val link = rule.backend.releases.publishApk(26, "0.1.25", "", apk)
        rule.launch()
        openPromptedUpdate("0.1.25")
        rule.waitFor("正在下载有伴 0.1.25…")
        val id = downloadId()
        // Exactly one request was queued.
        assertEquals(1, downloads().requestCount)
        val request = shadowOf(downloads().getRequest(id))
        assertEquals(link, request.uri.toString())
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE, request.notificationVisibility)
        assertEquals("已开始后台下载", ShadowToast.getTextOfLatestToast())

        finishDownload(id)
        rule.settle(1000)
        // Finishing alone does not update the page; the ready state shows only after
        // leaveAndReturn.
        assertEquals(0, rule.nodes("新版已下载").fetchSemanticsNodes().size)
        leaveAndReturn()
        // Build 26 is above the installed 25 and the certificate matches 0a0b, so the staged APK
        // passes the checks.
        archiveOf(id, 26, "0a0b")
        rule.click("安装新版本")
        rule.waitUntil("the settings page") { shadowOf(activity()).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.rennolix.app", settings.dataString)
        // Permission is granted before the result comes back, so the page goes straight on to the
        // installer.
        shadowOf(rule.app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity()).receiveResult(settings, Activity.RESULT_OK, null)
        rule.waitUntil("the installer") { shadowOf(rule.app).peekNextStartedActivity() != null }

        val installer = shadowOf(rule.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("com.rennolix.app.app-updates", installer.data!!.authority)
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the app's provider yields exactly the bytes served, so the file handed
        // to the installer is the downloaded one.
        val staged = rule.app.contentResolver.openInputStream(installer.data!!)!!.use { it.readBytes() }
        assertArrayEquals(apk, staged)
    }

    @Test
    fun `an APK that fails the checks is dropped and downloads again, and the installer opens at once when allowed`() {
        installedSigned()
        Robolectric.setupContentProvider(SystemDownloads::class.java, "downloads")
        shadowOf(rule.app.packageManager).setCanRequestPackageInstalls(true)
        rule.signIn()
        rule.backend.releases.publishApk(26, "0.1.25", "", apk)
        rule.launch()
        openPromptedUpdate("0.1.25")
        rule.waitFor("正在下载有伴 0.1.25…")
        val first = downloadId()
        finishDownload(first)
        leaveAndReturn()
        // Signed by someone else.
        archiveOf(first, 26, "0c0d")
        rule.click("安装新版本")
        rule.waitFor("更新下载失败")
        assertEquals("安装包校验失败，请重新下载", ShadowToast.getTextOfLatestToast())
        // The failed download's request is removed from the download service.
        assertEquals(null, downloads().getRequest(first))

        rule.click("重新下载")
        rule.waitFor("正在下载有伴 0.1.25…")
        val again = downloadId()
        // The new download gets a new id, so its staged file name differs as well.
        assertNotEquals(first, again)
        finishDownload(again)
        leaveAndReturn()
        archiveOf(again, 26, "0a0b")
        rule.click("安装新版本")
        // Installs are already allowed here, so no settings page comes first.
        rule.waitUntil("the installer") { shadowOf(rule.app).peekNextStartedActivity() != null }
        val installer = shadowOf(rule.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("com.rennolix.app.app-updates", installer.data!!.authority)
    }

    private companion object {
        /**
         * The shadow of the application's DownloadManager, the same one the app queues its
         * requests on.
         */
        fun downloads(): ShadowDownloadManager =
            Shadow.extract(androidx.test.core.app.ApplicationProvider.getApplicationContext<Context>().getSystemService(DownloadManager::class.java))
    }
}
