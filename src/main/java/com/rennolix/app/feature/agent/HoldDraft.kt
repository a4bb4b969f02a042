/*
 * Mutable per-gesture flags and buffered text; a fresh instance starts with every flag false.
 */
package com.rennolix.app.feature.agent

/** 一次按住说话手势的状态。 */
internal class HoldDraft {
    var committed: Boolean = false
    var recognizerSettled: Boolean = false
    var gestureOpen: Boolean = false
    var buffered: String = ""
}
