package com.rennolix.app.market

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.rennolix.app.AppRule
import com.rennolix.stub.Accounts
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The service market: browsing and search, demand, listing detail, publishing a listing. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MarketTest {
    @get:Rule
    val rule = AppRule()

    private val market get() = rule.backend.market

    private fun provider(phone: String = "13900000002"): Accounts.Account =
        rule.backend.accounts.create(phone).apply { realnameStatus = "VERIFIED"; noCrimeCommitted = true }

    private fun gone(text: String) = rule.compose.waitUntil(10_000) { rule.nodes(text).fetchSemanticsNodes().isEmpty() }

    private fun type(label: String, text: String) =
        rule.compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    @Test
    fun `the market lists listings by category and keyword and opens one`() {
        val p = provider()
        market.add(p.id, 11, "同城搬家两小时", 20000, description = "小面包车，含搬运")
        market.add(p.id, 12, "家庭保洁三小时", 15000)
        rule.signIn()
        rule.launch()
        rule.click("集市")
        rule.waitFor("同城搬家两小时")
        rule.waitFor("家庭保洁三小时")
        rule.click("保洁家政")
        gone("同城搬家两小时")
        rule.click("全部")
        rule.waitFor("同城搬家两小时")
        rule.compose.onNode(hasSetTextAction()).performTextInput("搬家")
        rule.compose.onNodeWithContentDescription("搜索").performClick()
        gone("家庭保洁三小时")
        rule.click("同城搬家两小时")
        rule.waitFor("小面包车，含搬运")
        rule.waitFor("物品完好送达指定地点")
        rule.waitFor("可预约")
    }
}
