/*
 * A picked date and clock, plus text as shown to the user.
 */
package com.rennolix.app.feature.agent

data class PublishTime(
    val date: String? = null,
    val clock: String? = null,
    val text: String = "",
)
