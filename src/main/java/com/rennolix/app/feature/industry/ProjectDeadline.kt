/*
 * Deadline with optional year and time; date prefixes the year only when asked and present.
 */
package com.rennolix.app.feature.industry

data class ProjectDeadline(val year: String?, val day: String, val time: String? = null) {
    fun date(includeYear: Boolean): String = if (includeYear && year != null) "$year\u5e74$day" else day
}
