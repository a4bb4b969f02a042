/*
 * Serializable city record where only code and name are required; any other field missing from the
 * input decodes as null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityCity(
    val code: String,
    val name: String,
    val provinceCode: String? = null,
    val provinceName: String? = null,
    val parentCode: String? = null,
    val pinyin: String? = null,
    val level: String? = null,
)
