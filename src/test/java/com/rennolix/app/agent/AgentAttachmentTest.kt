/*
 * Tests file attachments in the assistant chat. PickedFiles is a ContentProvider under its own
 * authority that reports each URI's last segment as the display name, while the shadow content
 * resolver serves the bytes. answer() returns those URIs as the result of the picker the activity
 * started last. The tests pick files through the 更多功能 menu and check the count and size limits,
 * upload, removal, a send queued behind a held upload, and opening a sent file through its link.
 */
package com.rennolix.app.agent

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rennolix.app.AppRule
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Files a user picks in the system picker: a documents provider's names, and their bytes. */
internal class PickedFiles : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }

    /**
     * The remaining provider operations do nothing and return null or 0.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /** A picked file [name] holding [bytes]. */
        fun uri(name: String, bytes: ByteArray): Uri = Uri.parse("content://com.rennolix.test.picked/$name").also { uri ->
            val resolver = ApplicationProvider.getApplicationContext<Context>().contentResolver
            // The supplier builds a new stream on each open, so the same bytes can be read more
            // than once.
            shadowOf(resolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        }

        /**
         * Registers the provider under the authority that uri() builds on; the tests call it
         * before launching.
         */
        fun install() = Robolectric.setupContentProvider(PickedFiles::class.java, "com.rennolix.test.picked")

        /** Answers the picker the activity opened last with [uris]. */
        fun answer(rule: AppRule, vararg uris: Uri) = rule.scenario!!.onActivity { activity ->
            val shadow = shadowOf(activity)
            // The result has to answer this exact request, so the intent is taken from the
            // activity's pending for-result start.
            val request = shadow.nextStartedActivityForResult
            val data = Intent().apply {
                // A single URI goes in data. Several go in clipData, the first as the raw-URI item
                // and the rest added after it in order.
                if (uris.size == 1) data = uris[0]
                else clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            }
            shadow.receiveResult(request.intent, Activity.RESULT_OK, data)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AgentAttachmentTest {
    @get:Rule
    val rule = AppRule()

    private fun pick(vararg uris: Uri) {
        rule.tap(hasContentDescription("更多功能"))
        rule.tap(hasText("添加图片或文件"))
        PickedFiles.answer(rule, *uris)
    }

    @Test
    fun `picked files upload, one is removed, a send waits for the uploads, and a sent file opens`() {
        val account = rule.signIn()
        PickedFiles.install()
        // 2048 bytes of 0 to 255 repeating, since it.toByte() wraps 256 back to 0.
        val photo = ByteArray(2048) { it.toByte() }
        rule.launch()
        rule.tap(hasText("有事问助手"))
        rule.see("发消息给有伴助手")
        pick(PickedFiles.uri("photo.png", photo), PickedFiles.uri("doc.pdf", ByteArray(300) { 7 }))
        rule.see("doc.pdf", substring = true)
        // Tapping the doc.pdf entry removes it, which leaves only photo.png uploaded.
        rule.tap(hasText("doc.pdf", substring = true))
        rule.waitUntil("the stand-in or screen to catch up", WAIT) { rule.backend.agent.attachments.values.map { it.name } == listOf("photo.png") }
        // A send during a slow upload is queued and goes out once the upload is done.
        rule.backend.agent.holdUploads = true
        pick(PickedFiles.uri("scan.pdf", ByteArray(500) { 9 }))
        rule.see("正在上传附件…")
        rule.see("发消息给有伴助手")
        rule.compose.onNodeWithText("发消息给有伴助手").performTextInput("帮我看看")
        rule.settle(300)
        rule.tap(hasContentDescription("发送"))
        rule.see("附件上传完成后自动发送")
        rule.backend.agent.holdUploads = false
        // The reply counts 2 attachments, photo.png and scan.pdf, because doc.pdf was removed
        // before the send.
        rule.see("收到 2 个附件：photo.png、scan.pdf。", substring = true)
        // The first message in the single thread is the user's own.
        val sent = rule.backend.agent.threads.values.single().messages.first()
        assertEquals(listOf("photo.png", "scan.pdf"), sent.attachments.map { it.name })
        assertEquals(account.id, sent.attachments.first().owner)
        // A file in the sent message opens through a short-lived link to the stored bytes. (The
        // turn's end scrolls the list, and a tap while it scrolls only stops the scroll.)
        rule.settle(600)
        // The reply text also contains photo.png, so nodes containing 收到 are excluded and the
        // first remaining match is the attachment.
        rule.compose.onAllNodes(hasText("photo.png", substring = true) and !hasText("收到", substring = true)).onFirst().performClick()
        rule.settle(300)
        var opened: Intent? = null
        rule.waitUntil("the stand-in or screen to catch up", WAIT) {
            // Keeps the first VIEW intent seen and skips any other started activity.
            rule.scenario!!.onActivity { opened = opened ?: shadowOf(it).nextStartedActivity?.takeIf { i -> i.action == Intent.ACTION_VIEW } }
            opened != null
        }
        // Fetches the link over HTTP and reads the whole body for comparison.
        val bytes = OkHttpClient().newCall(Request.Builder().url(opened!!.data.toString()).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(photo, bytes)
    }

    @Test
    fun `more than five files in a turn, or an image over 10 MiB, are refused before any upload`() {
        rule.signIn()
        PickedFiles.install()
        rule.launch()
        rule.tap(hasText("有事问助手"))
        rule.see("发消息给有伴助手")
        // Six files, one over the limit of five.
        pick(*Array(6) { PickedFiles.uri("p$it.png", ByteArray(10) { 1 }) })
        rule.see("每轮最多 5 个附件")
        // 10 × 1024 × 1024 + 1 = 10485761 bytes, one byte over 10 MiB.
        pick(PickedFiles.uri("big.png", ByteArray(10 * 1024 * 1024 + 1)))
        rule.see("图片最大 10 MiB")
        // Neither refusal stored an attachment.
        assertEquals(0, rule.backend.agent.attachments.size)
    }
}
