/*
 * Converts date-picker milliseconds into an ISO date in the Asia/Shanghai zone, and builds a
 * PublishTime from a date and a zero-padded clock.
 */
package com.rennolix.app.feature.agent

import java.time.Instant
import java.time.ZoneId

private val SHANGHAI: ZoneId = ZoneId.of("Asia/Shanghai")

fun dateFromPickerMillis(millis: Long?): String? {
    if (millis == null) {
        return null
    }
    return Instant.ofEpochMilli(millis).atZone(SHANGHAI).toLocalDate().toString()
}

fun formatPickedTime(date: String, hour: Int, minute: Int): PublishTime {
    // Hour 9 and minute 5 give "09:05", so the text becomes the date, a space, then "09:05".
    val clock = "%02d:%02d".format(hour, minute)
    return PublishTime(date = date, clock = clock, text = "$date $clock")
}
