/*
 * Restore status of a selected thread: two singleton states plus one failure carrying text.
 */
package com.rennolix.app.feature.agent

/**
 * 用户明确选中的线程的恢复状态：Loading 时发送被忽略，Failed 带可展示的原因。
 */
sealed interface SelectedThreadState {
    data object Loading : SelectedThreadState
    data object Ready : SelectedThreadState
    data class Failed(val message: String) : SelectedThreadState
}
