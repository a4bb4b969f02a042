/*
 * Each function only reads or assigns .value, adding no checks, so Compose readers of the same
 * holder recompose when a setter changes it.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

// Reads and writes of the detail page's shared state holders.
internal fun detailNotice(notice: MutableState<String?>): String? = notice.value

internal fun setDetailNotice(notice: MutableState<String?>, value: String?) {
    notice.value = value
}

internal fun isDetailBusy(busy: MutableState<Boolean>): Boolean = busy.value

internal fun setDetailBusy(busy: MutableState<Boolean>, value: Boolean) {
    busy.value = value
}

internal fun setDetailShowOutcomes(showOutcomes: MutableState<Boolean>, value: Boolean) {
    showOutcomes.value = value
}
