/*
 * Drives the publish form opened from the activities tab. A test picks or proposes a place, fills
 * in the title and category, sets times through the platform date and time dialogs, uploads a
 * poster and submits, then checks the submissions, places and covers in rule.backend. Where
 * Compose semantics cannot reach, helpers work on views directly: pickTime drives the dialogs
 * found through ShadowDialog, and tapMapCentre sends raw touch events to the AMap MapView.
 */
package com.rennolix.app.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import com.amap.api.maps.MapView
import com.rennolix.app.AppRule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Publishing an activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class ActivityPublicationTest {
    @get:Rule val rule = AppRule()

    /** Home → the 附近活动 tab → 发布. */
    private fun openForm() {
        rule.launch()
        rule.waitFor("附近活动")
        rule.settle(1500)
        rule.compose.onAllNodes(hasText("附近活动").and(hasClickAction())).onFirst().performClick()
        rule.click("发布")
        rule.waitFor("搜索公开地点")
    }

    /** Picks [day] of January 2030 at [hour]:00 in the date and time dialogs the field opens. */
    private fun pickTime(field: String, day: Int, hour: Int) {
        // The field opens the date dialog first; the time dialog follows only after the date is
        // confirmed.
        rule.click(field, substring = true)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog counts months from zero, so 0 is January.
            updateDate(2030, 0, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the time dialog open before the latest dialog is fetched again.
        rule.settle(300)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        rule.settle(500)
    }

    /** A finger's tap at the middle of the map view. */
    private fun tapMapCentre() {
        rule.scenario!!.onActivity { activity ->
            fun find(view: View): MapView? = view as? MapView
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
            val map = find(activity.window.decorView)!!
            val now = SystemClock.uptimeMillis()
            // A down and an up at one point with one timestamp make a tap with no movement.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
                map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, map.width / 2f, map.height / 2f, 0))
            }
        }
        rule.settle()
    }

    @Test
    fun `a filled form at a searched place with an uploaded poster becomes a submission in review`() {
        val me = rule.signIn()
        val lake = rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号", lat = 32.07, lng = 118.79)
        openForm()
        rule.compose.onNodeWithText("搜索公开地点").performTextInput("玄武")
        rule.waitFor("玄武湖公园", substring = true)
        rule.compose.onNode(hasText("玄武湖公园", substring = true).and(hasClickAction()))
            .performSemanticsAction(SemanticsActions.OnClick)
        rule.waitFor("活动标题")
        rule.compose.onNodeWithText("活动标题").performTextInput("湖边读书会")
        rule.click("活动类型", substring = true)
        // The category picked under this label is stored as CULTURE.
        rule.click("文旅 · ")
        // From 5 January 2030 at 09:00 to 11:00. The start is stored as 2030-01-05T09:00+08:00, so
        // the picked time is read at offset +08:00.
        pickTime("最早开始", 5, 9)
        pickTime("最晚结束", 5, 11)
        // A finger's tap: the field itself must not take it from the picker.
        rule.compose.onNodeWithText("点击照片区域选择照片").performTouchInput { click() }
        rule.settle()
        val poster = rule.png()
        rule.pickPhoto(poster)
        rule.click("从相册上传")
        rule.waitFor("已上传：photo.png")
        rule.click("提交活动")
        rule.waitFor("我发布的")
        rule.waitFor("审核中")
        val submission = rule.backend.activities.submissions.values.single()
        // The stored cover must match the uploaded bytes exactly.
        assertArrayEquals(poster, rule.backend.activities.covers.getValue(submission.coverKey!!).bytes)
        assertEquals(me.id, submission.owner)
        assertEquals(lake.id, submission.placeId)
        assertEquals("湖边读书会", submission.title)
        assertEquals("CULTURE", submission.category)
        assertEquals("2030-01-05T09:00+08:00", submission.startAt.toString())
    }

    @Test
    fun `a proposed place is refused when already public, else pending with its map point and chosen, and an undated form is refused`() {
        val me = rule.signIn()
        // This place has no coordinates and is already public, so a proposal with the same name
        // and address is refused.
        rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号")
        openForm()
        rule.click("地点不存在？提交地点白名单申请")
        rule.compose.onNodeWithText("地点名称").performTextInput("玄武湖公园")
        rule.compose.onNodeWithText("详细地址").performTextInput("南京市玄武区玄武巷1号")
        rule.click("提交地点申请")
        rule.waitFor("该地点已公开，请直接搜索选择")

        // The name is replaced so that the second proposal is for a place that does not exist yet.
        rule.compose.onNode(hasText("玄武湖公园").and(hasSetTextAction())).performTextReplacement("紫金山步道")
        // The point is picked on the map, which opens on the middle of China.
        rule.click("地图选点")
        rule.waitFor("点按地图标记活动地点")
        tapMapCentre()
        rule.click("使用这个地图图标")
        rule.waitFor("纬度", substring = true)
        rule.click("提交地点申请")
        rule.waitFor("已选地点")
        val proposed = rule.backend.activities.places.values.single { it.name == "紫金山步道" }
        assertEquals("PENDING_REVIEW" to me.id, proposed.status to proposed.submittedBy)
        // Stored as a GPS point: the map's point less the map datum's offset of a few hundred metres.
        assertEquals(34.7, proposed.lat!!, 0.01)
        assertEquals(105.0, proposed.lng!!, 0.01)
        // The tolerance of 0.01 keeps the stored point near the tapped one, and the sum above 1e-4
        // proves it was shifted. A few hundred metres is about 0.003°, so both hold.
        assertTrue(Math.abs(proposed.lat!! - 34.7) + Math.abs(proposed.lng!! - 105.0) > 1e-4)

        rule.compose.onNodeWithText("活动标题").performTextInput("山间徒步")
        rule.click("活动类型", substring = true)
        rule.click("文旅 · ")
        // No times were picked, so the submit is refused and nothing is stored.
        rule.click("提交活动")
        rule.waitFor("请选择有效的开始与结束时间")
        assertEquals(0, rule.backend.activities.submissions.size)
    }

    @Test
    fun `editing a submission from my submissions saves it as a new version`() {
        val me = rule.signIn()
        val lake = rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号")
        // mine is read again after the edit, so the backend's change shows through the same object
        // it returned here.
        val mine = rule.backend.activities.addSubmission(me.id, lake, "湖边读书会")
        rule.launch()
        rule.waitFor("附近活动")
        rule.settle(1500)
        rule.compose.onAllNodes(hasText("附近活动").and(hasClickAction())).onFirst().performClick()
        rule.click("我的活动")
        rule.click("编辑")
        rule.waitFor("湖边读书会")
        rule.compose.onNode(hasText("湖边读书会").and(hasSetTextAction())).performTextReplacement("湖边夜读")
        rule.click("提交活动")
        rule.waitFor("我发布的")
        rule.waitFor("湖边夜读")
        // One edit raises the version to 2.
        assertEquals("湖边夜读" to 2L, mine.title to mine.version)
    }
}
