package com.rennolix.app.feature.home

/** 专题播报一条。 */
data class HomeBroadcastUi(
    val id: String,
    val kind: String,
    val text: String,
    val refId: String?,
)
