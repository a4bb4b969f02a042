/*
 * Thin wrapper suspending until the pager's animated scroll completes.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.pager.PagerState

/** Hero 以动画滚到指定页。 */
suspend fun PagerState.heroScrollTo(index: Int) {
    animateScrollToPage(index)
}
