/*
 * Renders a top bar title in the page-title type style, clipped to one line.
 */
package com.rennolix.app.feature.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rennolix.app.core.designsystem.RennolixType

/** 顶栏标题：页面标题字号，单行。 */
@Composable
internal fun RennolixTopBarTitle(text: String) {
    Text(text, style = RennolixType.pageTitle, maxLines = 1)
}
