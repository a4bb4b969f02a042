/*
 * A centered Material 3 top app bar that shows only a title, drawn in card-title style on the
 * paper background. No navigation icon or actions are set.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.paper

/** 只有标题的顶栏（返回放在页面内容里）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RennolixTopBar(title: String) {
    // Only the container colour is overridden, so the title colour comes from the Text itself and
    // the other bar colours stay at their defaults.
    CenterAlignedTopAppBar(
        title = { Text(title, style = RennolixType.cardTitle, color = ink) },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = paper),
    )
}
