package com.rennolix.app.feature.activities

/** 发布表单里可轮换的一个选项值。 */
data class ActivityPublicationOption(val value: String)

/** 发布表单的固定选项；各列表的第一项是未选择时的默认值。 */
internal object Constants {
    /** 目标人群。 */
    val activityGenderOptions = listOf(
        ActivityPublicationOption("不限"),
        ActivityPublicationOption("男"),
        ActivityPublicationOption("女"),
    )

    /** 房间状态；发布页让 roomMode 与 roomAllowed 一同切换。 */
    val activityRoomOptions = listOf(
        ActivityPublicationOption("allowed"),
        ActivityPublicationOption("proposal"),
    )
}
