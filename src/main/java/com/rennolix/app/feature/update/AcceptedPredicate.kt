/*
 * Passes the consent flag through unchanged, for use as a filter predicate.
 */
package com.rennolix.app.feature.update

internal class AcceptedPredicate {
    operator fun invoke(accepted: Boolean): Boolean = accepted
}
