/*
 * Covers the activity lists and the screens reached from them. Robolectric shadows control the
 * location permission, the location service, the installed map apps and the intents that get
 * started. Tests seed places and activities in rule.backend, some with coordinates, a city code or
 * a fee status. locate() provides a GPS fix, and openNearbyTab reaches the list. Assertions check
 * what the UI shows along with what the backend or the started intents record.
 */
package com.rennolix.app.activities

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.rennolix.app.AppRule
import com.rennolix.app.feature.activities.ActivityMapDestination
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The nearby and city lists, detail, favorites, my submissions and place detail. */
@RunWith(RobolectricTestRunner::class)
class ActivityListsTest {
    @get:Rule val rule = AppRule()

    /** The device stands at Xuanwu Lake, Nanjing, with location allowed. */
    private fun locate(lat: Double = 32.07, lng: Double = 118.79) {
        // Both permissions are granted up front, so the app can locate without any prompt.
        shadowOf(rule.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(rule.app.getSystemService(LocationManager::class.java))
        // Permission alone is not enough: the last test shows that a disabled location service
        // blocks the list.
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is stamped with the current time and delivered through the GPS provider enabled
        // above.
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /** Home → the 附近活动 tab. */
    private fun openNearbyTab() {
        rule.launch()
        rule.waitFor("附近活动")
        rule.settle(1500)
        rule.compose.onAllNodes(hasText("附近活动").and(hasClickAction())).onFirst().performClick()
        rule.settle(1000)
    }

    @Test
    fun `nearby lists what is close to the device, the city tab filters and switches city`() {
        rule.signIn()
        val lake = rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号", lat = 32.07, lng = 118.79)
        // The lake sits 0.02° north and 0.26° west of this place. At latitude 32, 0.26° of
        // longitude is about 22 km, so only the lake activity counts as nearby.
        val far = rule.backend.activities.addPlace("汤山", "南京市江宁区汤山", lat = 32.05, lng = 119.05)
        rule.backend.activities.addActivity("湖边夜跑", category = "SPORTS_PARTICIPATION", place = lake)
        // A PAID fee status is what lets the 只看免费 filter hide this one.
        rule.backend.activities.addActivity("温泉读书会", place = far, feeStatus = "PAID")
        // This activity is under a different city code, so it shows only after the city is
        // switched to 苏州.
        rule.backend.activities.addActivity("平江路市集", cityCode = "suzhou", category = "MARKET_FAIR")
        locate()
        openNearbyTab()
        rule.waitFor("湖边夜跑")
        assertEquals(0, rule.nodes("温泉读书会").fetchSemanticsNodes().size)

        rule.click("全市")
        rule.waitFor("温泉读书会")
        rule.click("只看免费")
        // Polls until the paid entry is gone instead of checking once.
        rule.waitUntil("paid activity filtered out") { rule.nodes("温泉读书会").fetchSemanticsNodes().isEmpty() }
        rule.waitFor("湖边夜跑")

        // Tapping the current city's name opens the city choice.
        rule.click("南京")
        rule.click("苏州")
        rule.waitFor("平江路市集")
    }

    @Test
    fun `detail saves a favorite, opens the map app or the web map, and favorites remove it`() {
        rule.signIn()
        val lake = rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号", lat = 32.07, lng = 118.79)
        rule.backend.activities.addActivity("湖边夜跑", place = lake)
        // AMap is installed; Baidu Maps is not.
        val amap = ComponentName(ActivityMapDestination.AMAP_PACKAGE, "com.autonavi.map.MainActivity")
        // An activity with a VIEW filter for the amapuri scheme lets the package manager resolve
        // AMap intents. Baidu Maps has no such entry, so its option is never offered.
        shadowOf(rule.app.packageManager).apply {
            addActivityIfNotPresent(amap)
            addIntentFilterForActivity(amap, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("amapuri")
            })
        }
        openNearbyTab()
        rule.click("全市")
        rule.click("湖边夜跑")
        rule.waitFor("问这个活动")
        rule.compose.onNodeWithContentDescription("喜欢活动").performClick()
        // Favoriting flips the button's content description to the undo form.
        rule.waitUntil("favorited") { rule.compose.onAllNodes(hasContentDescription("取消喜欢活动")).fetchSemanticsNodes().isNotEmpty() }

        rule.click("导航")
        assertEquals(0, rule.nodes("百度地图").fetchSemanticsNodes().size)
        rule.click("高德地图")
        // Takes the intent that the 高德地图 tap started.
        val started = shadowOf(rule.app).nextStartedActivity
        assertEquals(ActivityMapDestination.AMAP_PACKAGE, started.`package`)
        // The destination latitude travels in the dlat parameter, and it must equal the place's
        // 32.07.
        assertEquals("32.07", started.data!!.getQueryParameter("dlat"))
        rule.click("导航")
        rule.click("网页地图")
        val web = shadowOf(rule.app).nextStartedActivity.data!!
        assertEquals("uri.amap.com", web.host)
        // The web link writes longitude first: 118.79, then 32.07.
        assertEquals("118.79,32.07", web.getQueryParameter("position"))

        // Back to the list, then the drawer's 活动收藏.
        rule.scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.settle(1500)
        // The drawer has no text label, so it is opened by its content description.
        rule.compose.onNodeWithContentDescription("更多入口").performClick()
        rule.click("活动收藏")
        rule.waitFor("湖边夜跑")
        rule.click("取消收藏")
        rule.waitFor("还没有活动收藏")
    }

    @Test
    fun `my submissions withdraw one, and a place shows its activities`() {
        val me = rule.signIn()
        val lake = rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号", lat = 32.07, lng = 118.79)
        val mine = rule.backend.activities.addSubmission(me.id, lake, "湖边夜跑")
        // approve returns the listed activity, whose listed flag must turn false once the
        // submission is withdrawn.
        val listed = rule.backend.activities.approve(mine.id)
        openNearbyTab()
        rule.click("我的活动")
        rule.waitFor("已发布")
        rule.click("撤回")
        rule.waitFor("撤回后活动将不再展示")
        // The confirmation repeats the 撤回 label, so the last clickable match is taken: the
        // dialog's button rather than the row's.
        rule.compose.onAllNodes(hasText("撤回").and(hasClickAction())).onLast().performClick()
        rule.settle(1000)
        rule.waitFor("已撤回")
        assertEquals("OFFLINE", rule.backend.activities.submissions.getValue(mine.id).status)
        assertEquals(false, listed.listed)

        // This activity is added at the same place after the withdrawal, so the place page has an
        // activity to show.
        val other = rule.backend.activities.addActivity("湖畔音乐会", place = lake)
        rule.compose.onNodeWithContentDescription("返回").performClick()
        rule.settle(1500)
        rule.click("全市")
        rule.click("湖畔音乐会")
        rule.click("查看场地")
        rule.waitFor("玄武湖公园")
        rule.waitFor("湖畔音乐会")
        assertEquals(lake.id, other.placeId)
    }

    @Test
    fun `nearby asks for permission, then for system location, then lists`() {
        rule.signIn()
        val lake = rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号", lat = 32.07, lng = 118.79)
        rule.backend.activities.addActivity("湖边夜跑", place = lake)
        val manager = shadowOf(rule.app.getSystemService(LocationManager::class.java))
        // Location is off and no permission has been granted, so the tab opens on the failure
        // prompt.
        manager.setLocationEnabled(false)
        openNearbyTab()
        rule.waitFor("无法定位，请授权或改看全市")
        rule.click("去授权")
        // The user allows location in the system dialog; the device's location is still off.
        var activity: android.app.Activity? = null
        rule.scenario!!.onActivity { activity = it }
        // The shadow records the permission request the app made, giving its request code and
        // permission names.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(true, Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        shadowOf(rule.app).grantPermissions(*asked.requestedPermissions)
        // A zero-filled array reports each permission as PackageManager.PERMISSION_GRANTED, whose
        // value is 0.
        activity!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // Permission is now granted but the service is still off, so a different message appears
        // and the list stays empty.
        rule.waitFor("系统定位未开启，开启后重试")
        assertEquals(0, rule.nodes("湖边夜跑").fetchSemanticsNodes().size)

        // locate() turns the service on and supplies a fix, so 重试 can list.
        locate()
        rule.click("重试")
        rule.waitFor("湖边夜跑")
    }
}
