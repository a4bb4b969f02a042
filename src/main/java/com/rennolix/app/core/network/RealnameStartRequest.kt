/*
 * Serializable request carrying a real name and ID card number, plus optional meta info that
 * defaults to empty.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class RealnameStartRequest(
    val realName: String,
    val idCardNo: String,
    val metaInfo: String = ""
)
