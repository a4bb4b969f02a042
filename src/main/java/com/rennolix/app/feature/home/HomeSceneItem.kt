/*
 * Renders the scene section as a lazy-list item from the scenes and loading flag in the shared
 * HomeUiState. When a scene is picked, it is recorded in homeDraft first, and then a scroll on
 * listState is launched in scope.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeSceneItem(
    private val homeDraft: HomeDraftState,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val uiState: State<HomeUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the value here subscribes this item to state changes.
        val state = uiState.value
        // The pick lambda is remembered with homeDraft, scope and listState as keys, so
        // SceneSection gets the same callback across recompositions until one of them changes.
        SceneSection(
            scenes = state.scenes,
            loading = state.scenesLoading,
            onPick = remember(homeDraft, scope, listState) {
                { scene ->
                    homeDraft.pick(scene)
                    // 选中场景后滚动到列表第 3 项。
                    scope.launch { listState.animateScrollToItem(2) }
                }
            },
        )
    }
}
