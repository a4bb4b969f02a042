/*
 * Holds a pending dial callback and its call mode, which defaults to audio.
 */
package com.rennolix.app.feature.chat

/** 保存待执行的拨号动作及其通话模式。 */
internal class DialHolder {
    var action: (() -> Unit)? = null
    var mode: CallMode = CallMode.Audio
}
