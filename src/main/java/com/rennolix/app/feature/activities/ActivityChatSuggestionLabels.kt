/*
 * Fixed button texts for the member suggestion list: retry and load more.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 成员建议列表「重试」按钮的文字。 */
@Composable
internal fun RetryLabel() {
    Text("重试")
}

/** 成员建议列表「加载更多」按钮的文字。 */
@Composable
internal fun LoadMoreLabel() {
    Text("加载更多")
}
