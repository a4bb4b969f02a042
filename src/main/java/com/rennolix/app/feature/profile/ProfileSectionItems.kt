/*
 * The profile page's top bar title and the labels for its three list groups. Each function shows a
 * fixed string, and the group labels all go through SectionLabel.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.rennolix.app.core.designsystem.warmInk

/** 个人页顶栏标题。 */
@Composable
internal fun ProfileTopBarTitle() {
    Text("我的", color = warmInk, fontWeight = FontWeight.SemiBold)
}

/** 「实名认证 / 常用地址」分组的标题。 */
@Composable
internal fun ProfileListItem6() {
    SectionLabel("账户与认证")
}

/** 「客服中心 / 争议与帮助 / 意见反馈」分组的标题。 */
@Composable
internal fun ProfileListItem7() {
    SectionLabel("帮助与反馈")
}

/** 「好友隐私 / 检查更新 / 退出登录」分组的标题。 */
@Composable
internal fun ProfileListItem8() {
    SectionLabel("设置")
}
