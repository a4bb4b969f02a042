package com.rennolix.app.activities

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.rennolix.app.AppRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 10: the nearby and city lists, detail, favorites, my submissions and place detail. */
@RunWith(RobolectricTestRunner::class)
class ActivityListsTest {
    @get:Rule val rule = AppRule()

    /** The device stands at Xuanwu Lake, Nanjing, with location allowed. */
    private fun locate(lat: Double = 32.07, lng: Double = 118.79) {
        shadowOf(rule.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(rule.app.getSystemService(LocationManager::class.java))
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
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
        val far = rule.backend.activities.addPlace("汤山", "南京市江宁区汤山", lat = 32.05, lng = 119.05)
        rule.backend.activities.addActivity("湖边夜跑", category = "SPORTS_PARTICIPATION", place = lake)
        rule.backend.activities.addActivity("温泉读书会", place = far, feeStatus = "PAID")
        rule.backend.activities.addActivity("平江路市集", cityCode = "suzhou", category = "MARKET_FAIR")
        locate()
        openNearbyTab()
        rule.waitFor("湖边夜跑")
        assertEquals(0, rule.nodes("温泉读书会").fetchSemanticsNodes().size)

        rule.click("全市")
        rule.waitFor("温泉读书会")
        rule.click("只看免费")
        rule.waitUntil("paid activity filtered out") { rule.nodes("温泉读书会").fetchSemanticsNodes().isEmpty() }
        rule.waitFor("湖边夜跑")

        rule.click("南京")
        rule.click("苏州")
        rule.waitFor("平江路市集")
    }
}
