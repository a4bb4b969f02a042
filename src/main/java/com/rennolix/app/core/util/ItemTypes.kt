/*
 * Maps item guarantee type codes PROCESS and RESULT to Chinese labels, otherwise returning the raw
 * code.
 */
package com.rennolix.app.core.util

/** 服务条目担保类型英文标识 -> 中文。 */
object ItemTypes {
    fun label(itemType: String): String = when (itemType) {
        "PROCESS" -> "过程担保"
        "RESULT" -> "结果担保"
        else -> itemType
    }
}
