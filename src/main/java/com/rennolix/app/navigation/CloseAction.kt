/*
 * Wraps closePersonalSpace in a no-argument callback object that holds the focus manager and the
 * open flag.
 */
package com.rennolix.app.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

private class CloseAction(
    private val focus: FocusManager,
    private val openState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        closePersonalSpace(focus, openState)
    }
}
