package com.rennolix.app.industry

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rennolix.app.AppRule
import com.rennolix.app.di.rennolixDataStore
import com.rennolix.stub.Industry
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The industry feed, item detail and preferences, reached from home or the item deep link. */
@RunWith(RobolectricTestRunner::class)
class IndustryTest {
    @get:Rule
    val rule = AppRule()

    private val industry get() = rule.backend.industry
    /**
     * Thirty days ahead, fixed once per test instance, so deadlines built from it and the year
     * checked in the deep-link test agree.
     */
    private val soon = Instant.now().plus(30, ChronoUnit.DAYS)

    /** An open tender of a large enterprise, the pick Home's carousel shows. */
    private fun tender(title: String = "南京屋顶光伏招标", enterprise: Boolean = true, published: Long = 2, response: Instant = soon) =
        industry.add(Industry.Item(
            "PROJECT", title, industry = "NEW_ENERGY", topic = "SOLAR", region = "江苏南京", amountText = "1200万元",
            sourceUrl = "https://source.example/$title", sourceName = "省招标网", stage = "TENDER",
            documentDeadline = response.toString(), responseDeadline = response.toString(), actionUrl = "https://apply.example/$title",
            publishedAt = Instant.now().minus(published, ChronoUnit.DAYS).toString(), enterprise = enterprise, homeVisible = true,
        ))

    /**
     * With a deep link the first page is the item, so there is no home text to wait for.
     */
    private fun home(link: String? = null) {
        rule.signIn()
        rule.launch(link)
        if (link == null) rule.waitFor("更多项目")
    }

    /** Scrolls the page's list down until [text] is shown whole. */
    private fun scrollTo(text: String) {
        // While a page transition runs, the leaving page's list is still there.
        rule.settle(1500)
        // hasScrollToNodeAction matches scrollable lists; exactly one must remain before the list
        // handle is taken, because onNode fails on several matches.
        rule.waitUntil("one list on screen") { rule.compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().size == 1 }
        val list = rule.compose.onNode(hasScrollToNodeAction())
        // Bounded in real time: the list may still be waiting for the stand-in's answer. A node
        // already laid out is scrolled to (up or down); else the list goes on down.
        rule.waitUntil("\"$text\" shown whole in the list") {
            val view = list.fetchSemanticsNode().boundsInRoot
            val node = rule.nodes(text, substring = true).fetchSemanticsNodes().firstOrNull()?.boundsInRoot
            // by is the scroll distance: half the list's height while the text is not laid out
            // yet, else the gap that brings the node's top or bottom edge inside. For a list
            // spanning 100..900, a node at 60..120 gives -40 and one at 850..950 gives 50.
            val by = when {
                node == null -> view.height / 2
                node.top < view.top -> node.top - view.top
                node.bottom > view.bottom -> node.bottom - view.bottom
                else -> 0f
            }
            // Frames are let through after each scroll before the next measurement; the wait ends
            // once by is 0, with the node wholly inside the list.
            if (by != 0f) list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, by) }.also { rule.settle(500) }
            by == 0f
        }
    }

    /**
     * Matches by substring, so a label inside a longer text counts as present.
     */
    private fun absent(text: String) = rule.nodes(text, substring = true).fetchSemanticsNodes().isEmpty()

    private fun back() {
        rule.compose.onNodeWithContentDescription("返回").performClick()
        rule.settle(1500)
    }

    /**
     * Each call takes the next started activity off Robolectric's queue, so two calls read two
     * different launches.
     */
    private fun started(): Intent? = shadowOf(rule.app).nextStartedActivity

    @Test
    fun `home's more projects opens the project section, which pages and keeps its pages`() {
        tender()
        (1..20).forEach { tender("项目$it", enterprise = false, published = 10L + it) }
        home()
        rule.click("更多项目")
        rule.waitFor("21 项")
        scrollTo("加载更多")
        assertTrue(absent("项目20"))
        rule.click("加载更多")
        scrollTo("项目20")
        rule.click("项目20")
        rule.waitFor("发布日期")
        back()
        // The rows come back from the view model, page 2 included, without loading page 1 again.
        rule.waitFor("21 项")
        scrollTo("项目20")
        // After returning, 项目20 is still listed and no load-more row is left, so the second page
        // was kept.
        assertTrue(!absent("项目20") && absent("加载更多"))
    }

    @Test
    fun `the enterprise browse shows enterprise items and remembers its filter per account`() {
        tender()
        tender("普通项目", enterprise = false)
        // Two enterprise cooperations in different industries let the section filter and the
        // industry filter be checked separately.
        industry.add(Industry.Item("COOPERATION", "储能合作", industry = "NEW_ENERGY", stage = "COOPERATION", sourceName = "企业公告", enterprise = true))
        industry.add(Industry.Item("COOPERATION", "基站合作", industry = "TELECOM", stage = "COOPERATION", sourceName = "企业公告", enterprise = true))
        home()
        rule.click("大企项目")
        rule.waitFor("南京屋顶光伏招标", substring = true)
        assertTrue(absent("普通项目"))
        rule.click("合作")
        rule.waitFor("基站合作")
        rule.click("全部行业")
        rule.click("新能源")
        rule.waitFor("储能合作")
        assertTrue(absent("基站合作"))
        back()
        // Reopening must restore both filters, so only the new-energy cooperation shows.
        rule.click("大企项目")
        rule.waitFor("储能合作")
        assertTrue(absent("基站合作") && absent("南京屋顶光伏招标"))
        val user = rule.backend.accounts.byPhone("13800000001")!!.id
        // The filter is stored in the app's DataStore under a key ending in the signed-in user's
        // id, so each account keeps its own.
        val saved = runBlocking { rule.app.rennolixDataStore.data.first()[stringPreferencesKey("enterprise_browse_v1_$user")] }
        assertEquals("""{"section":"COOPERATION","industry":"NEW_ENERGY"}""", saved)
    }

    @Test
    fun `all sources lists every open opportunity and narrows it by region and follows`() {
        val followed = tender()
        // Region and stage are set on the returned items; the awarded project and the news item
        // must not appear in all sources.
        tender("苏州储能招标", enterprise = false).region = "江苏苏州"
        tender("已定标项目", enterprise = false).stage = "AWARD"
        industry.add(Industry.Item("NEWS", "行业新闻"))
        val user = rule.signIn().id
        // The user follows only the Nanjing tender, seeded before launch.
        industry.follows[user] = mutableSetOf(followed.id)
        rule.launch()
        rule.click("大企项目")
        rule.click("全部来源")
        rule.waitFor("苏州储能招标", substring = true)
        assertTrue(absent("已定标项目") && absent("行业新闻"))
        rule.click("筛选")
        rule.compose.onNodeWithText("地区").performTextReplacement("苏州")
        rule.settle()
        rule.click("确定")
        // A 苏州 region filter leaves only the Suzhou tender.
        rule.waitUntil("only the Suzhou tender") { absent("南京屋顶光伏招标") && !absent("苏州储能招标") }
        rule.click("清日期")
        // After 清日期 the Nanjing tender is listed again.
        rule.waitFor("南京屋顶光伏招标", substring = true)
        rule.click("筛选")
        // The filter sheet has a single toggleable node, the follows-only switch, since onNode
        // fails otherwise.
        rule.compose.onNode(isToggleable()).performClick()
        rule.settle()
        rule.click("确定")
        rule.waitFor("只看已关注")
        rule.waitUntil("only the followed tender") { absent("苏州储能招标") && !absent("南京屋顶光伏招标") }
    }

    @Test
    fun `an item opened from home's carousel is followed and unfollowed`() {
        val item = tender()
        home()
        rule.click("南京屋顶光伏招标", substring = true)
        rule.click("关注")
        rule.waitFor("已关注")
        // Following stores the item id in the signed-in account's backend set; unfollowing empties
        // it.
        assertEquals(setOf(item.id), industry.following(rule.backend.accounts.byPhone("13800000001")!!.id))
        rule.click("取消关注")
        rule.waitFor("已取消关注")
        assertTrue(industry.following(rule.backend.accounts.byPhone("13800000001")!!.id).isEmpty())
    }

    @Test
    fun `a project link shows its deadlines and opens the source and the official entry in the browser`() {
        val open = tender()
        // This second project's response deadline passed a day ago.
        tender("已截止项目", response = Instant.now().minus(1, ChronoUnit.DAYS))
        home("rennolix://industry/items/${open.id}")
        // The deadline is shown with its year in Asia/Shanghai time, which is computed the same
        // way here.
        rule.waitFor("${soon.atZone(ZoneId.of("Asia/Shanghai")).year}年 · 北京时间")
        scrollTo("查看信息来源")
        rule.click("查看信息来源")
        // The source link opens with the item's sourceUrl as the intent data.
        assertEquals("https://source.example/南京屋顶光伏招标", started()?.data?.toString())
        rule.click("前往官方入口")
        // The official entry opens actionUrl with ACTION_VIEW.
        started()!!.let { assertEquals(Intent.ACTION_VIEW to "https://apply.example/南京屋顶光伏招标", it.action to it.data.toString()) }
        // Past its response deadline a project offers no official entry.
        back()
        rule.click("更多项目")
        scrollTo("已截止项目")
        rule.click("已截止项目", substring = true)
        rule.waitFor("关注")
        assertTrue(absent("前往官方入口"))
    }

    @Test
    fun `the chosen section shows editorial cards, and each opens its editorial detail`() {
        tender()
        // Organization, resources and topic add detail lines: INSTALLATION's label and the 新能源 /
        // 储能 pair of industry and topic.
        industry.add(Industry.Item("COOPERATION", "储能运维合作", industry = "NEW_ENERGY", topic = "STORAGE", organization = "华东电建",
            resources = listOf("INSTALLATION"), stage = "COOPERATION", responseDeadline = soon.toString(), publishedAt = "2024-05-01T00:00:00Z"))
        industry.add(Industry.Item("EVENT", "光伏产业沙龙", eventStart = soon.toString(), region = "南京", publishedAt = "2024-04-01T00:00:00Z"))
        home()
        rule.click("更多项目")
        rule.click("精选")
        rule.waitFor("光伏产业沙龙", substring = true)
        rule.click("储能运维合作", substring = true)
        rule.waitFor("施工安装")
        rule.waitFor("新能源 / 储能")
        scrollTo("响应截止")
        back()
        rule.click("光伏产业沙龙", substring = true)
        // An event's detail shows its start time in Beijing time.
        rule.waitFor("活动时间 · 北京时间")
    }

    @Test
    fun `outcomes are recorded on opportunities and not offered on news`() {
        tender()
        val item = industry.add(Industry.Item("COOPERATION", "设备合作", stage = "COOPERATION"))
        industry.add(Industry.Item("NEWS", "行业新闻"))
        home("rennolix://industry/items/${item.id}")
        rule.click("记录进展")
        rule.click("已签约")
        rule.waitFor("已记录 · 已签约")
        // Exactly one outcome is stored: SIGNED, for the cooperation item.
        assertEquals(listOf(item.id to "SIGNED"), industry.outcomes.map { it.itemId to it.type })
        back()
        rule.click("更多项目")
        rule.click("动态")
        rule.click("行业新闻")
        rule.waitFor("关注")
        // A news item's detail offers no outcome button.
        assertTrue(absent("记录进展"))
    }

    @Test
    fun `an unknown item offers a retry, and a vanished item can't be followed`() {
        // No item exists when the deep link to ind-1 opens, so the not-found text shows.
        home("rennolix://industry/items/ind-1")
        rule.waitFor("内容不存在或已下线")
        industry.add(Industry.Item("NEWS", "稍后发布的新闻"))
        // Retry fetches again, and the item added after launch is found under that id.
        rule.click("重试")
        rule.waitFor("稍后发布的新闻")
        // With the items gone, following fails with the same not-found text and the item stays
        // unfollowed.
        industry.items.clear()
        rule.click("关注")
        rule.waitFor("内容不存在或已下线")
        assertTrue(absent("取消关注"))
    }

    @Test
    fun `preferences from home's adjust link save industries, topics, resources and region`() {
        tender()
        home()
        rule.click("调整推荐")
        rule.click("通信")
        rule.click("新能源")
        rule.click("光伏")
        rule.click("5G 基站")
        // Dropping an industry drops its topics.
        rule.click("新能源")
        // Dropping 新能源 removes its 光伏 topic chip, leaving only the 5G topic selected.
        assertTrue(absent("光伏"))
        scrollTo("资金")
        rule.click("资金")
        scrollTo("保存订阅")
        // An 81-character region is refused on save, and the generic bad-parameter message is
        // shown.
        rule.compose.onNodeWithText("地区").performTextReplacement("江".repeat(81))
        rule.settle()
        rule.click("保存订阅")
        rule.waitFor("请求参数有误，请检查后重试")
        // The surrounding spaces are trimmed before the region is saved.
        rule.compose.onNodeWithText("地区").performTextReplacement(" 江苏南京 ")
        rule.settle()
        rule.click("保存订阅")
        rule.waitFor("订阅设置已保存")
        val saved = industry.preferences.getValue(rule.backend.accounts.byPhone("13800000001")!!.id)
        // Of the two industries only TELECOM remains, with BASE_STATION as its topic and FUNDS as
        // the resource.
        assertEquals(listOf(listOf("TELECOM"), listOf("BASE_STATION"), listOf("FUNDS")), listOf(saved.industries, saved.topics, saved.resources))
        assertEquals("江苏南京", saved.region)
    }

    @Test
    fun `event alerts upload the device fix once location is allowed, and turning them off removes it`() {
        tender()
        val user = rule.signIn().id
        // An alert location is stored before the save so that its removal can be checked.
        industry.alertLocations[user] = Industry.AlertLocation(1.0, 1.0)
        rule.launch()
        rule.click("调整推荐")
        scrollTo("活动提醒")
        rule.click("活动提醒")
        scrollTo("保存订阅")
        rule.click("保存订阅")
        rule.waitFor("订阅设置已保存")
        // Without the location permission the stored location goes (a request of its own).
        rule.waitUntil("the stored location removed") { industry.alertLocations.isEmpty() }
        shadowOf(rule.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = rule.app.getSystemService(LocationManager::class.java)
        // The device fix is 32.06, 118.79, and the uploaded location must match it.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.06; longitude = 118.79; time = 1 })
        rule.click("开启前台位置")
        rule.waitUntil("the location uploaded") { industry.alertLocations[user] != null }
        industry.alertLocations.getValue(user).let { assertEquals(32.06 to 118.79, it.latitude to it.longitude) }
        // Turning event alerts off again and saving removes the stored location.
        rule.click("活动提醒")
        rule.click("保存订阅")
        rule.waitUntil("the location removed") { industry.alertLocations.isEmpty() }
    }

    @Test
    fun `saving with an alert on asks for notifications and stores the answer`() {
        tender()
        home()
        rule.click("调整推荐")
        scrollTo("商机提醒")
        rule.click("商机提醒")
        scrollTo("保存订阅")
        rule.click("保存订阅")
        rule.waitFor("订阅设置已保存")
        var activity: android.app.Activity? = null
        rule.scenario!!.onActivity { activity = it }
        val asked = shadowOf(activity).lastRequestedPermission
        // Exactly one permission, POST_NOTIFICATIONS, is requested.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // -1 is PERMISSION_DENIED, so the stored consent becomes false.
        activity!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        rule.settle()
        assertEquals(false, consent())
        shadowOf(rule.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With the permission granted, a second save stores true.
        rule.click("保存订阅")
        rule.waitUntil("consent stored") { consent() == true }
    }

    /**
     * Reads consent from the industry_push preferences; null when enabled was never written, so
     * false means a stored denial.
     */
    private fun consent(): Boolean? = rule.app.getSharedPreferences("industry_push", Context.MODE_PRIVATE)
        .takeIf { it.contains("enabled") }?.getBoolean("enabled", false)
}
