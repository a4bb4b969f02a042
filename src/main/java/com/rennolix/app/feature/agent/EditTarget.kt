/*
 * Named edit targets for the fixed fields; extra entries share the field name "extra" and are told
 * apart by index.
 */
package com.rennolix.app.feature.agent

/** 编辑焦点：字段名，以及 extra 条目的下标（默认 -1）。 */
internal data class EditTarget(val field: String, val index: Int = -1) {
    companion object {
        val TITLE = EditTarget("title")
        val DESCRIPTION = EditTarget("description")
        val TYPE = EditTarget("type")
        val BUDGET = EditTarget("budget")
        val ADDRESS = EditTarget("address")
        val SCENE = EditTarget("scene")
        val HEADCOUNT = EditTarget("headcount")
        val DURATION = EditTarget("duration")
        val MEETING_POINT = EditTarget("meetingPoint")
        val REQUIREMENTS = EditTarget("requirements")
        /**
         * Each call builds a new value, but data-class equality still matches any target with the
         * same field and index.
         */
        fun EXTRA(i: Int) = EditTarget("extra", i)
    }
}
