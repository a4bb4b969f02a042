/*
 * Submitting is allowed when no ID exists yet, or when the change was confirmed.
 */
package com.rennolix.app.feature.profile

internal object RennolixIdSubmitPolicy {
    fun allow(
        hasExisting: Boolean,
        confirmedChange: Boolean,
    ): Boolean = !hasExisting || confirmedChange
}
