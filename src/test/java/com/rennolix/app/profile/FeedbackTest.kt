/*
 * Runs the feedback page end to end in one signed-in session. It checks that the server's card
 * text shows above the page copy, copies the support ID to the system clipboard, saves the QR
 * image through the content resolver and submits feedback. Each effect is then read back: from the
 * clipboard, from the resolver's captured output and recorded insert, and from the feedback the
 * test backend stored.
 */
package com.rennolix.app.profile

import android.content.ClipboardManager
import android.provider.MediaStore
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.rennolix.app.AppRule
import com.rennolix.app.profile.ProfileTest.Companion.tap
import com.rennolix.app.profile.ProfileTest.Companion.openProfile
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Feedback: the support guide (server card over the defaults), its QR code and WeChat ID, and sending feedback. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun `feedback shows the support guide, saves the QR code, copies the WeChat ID and sends feedback`() {
        val account = rule.signIn()
        account.nickname = "林小满"
        rule.launch()
        openProfile(rule, "林小满")
        tap(rule, "意见反馈")
        // The server's card title over the defaults' page copy.
        rule.waitFor("Rennolix 用户交流群")
        rule.waitFor("写下你的反馈")

        tap(rule, "复制微信号")
        rule.waitFor("已复制微信号")
        assertEquals("rennolix_helper", rule.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        val saved = ByteArrayOutputStream()
        val resolver = shadowOf(rule.app.contentResolver)
        tap(rule, "查看二维码")
        rule.waitFor("保存到相册")
        // The app's insert into the images collection is expected to come back as row 1 under it.
        // Registering that URI before the tap makes Robolectric's resolver write the saved bytes
        // into saved.
        val target = android.net.Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1")
        resolver.registerOutputStream(target, saved)
        tap(rule, "保存到相册")
        rule.waitFor("已保存到相册", timeoutMs = 20_000)
        assertArrayEquals(rule.backend.support.qrImage, saved.toByteArray())
        // single() also asserts that exactly one insert was made, and this one files the image
        // under Pictures/Rennolix.
        assertEquals("Pictures/Rennolix", resolver.insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))

        // The content is typed with spaces around it, and the stored content is asserted without
        // them, so it is trimmed before it is sent.
        rule.compose.onNodeWithText("请输入反馈内容").performTextInput("  订单页加载有点慢  ")
        rule.compose.onNodeWithText("联系方式（选填）").performTextInput("13800000001")
        rule.settle()
        tap(rule, "提交")
        rule.waitFor("感谢反馈，我们已收到")
        val sent = rule.backend.support.feedback.single()
        assertEquals(account.id, sent.userId)
        assertEquals("订单页加载有点慢", sent.content)
        assertEquals("13800000001", sent.contact)
    }
}
