package com.rennolix.app.feature.agent

/** 场景补充信息的一项（键 + 值），与线上的 SceneExtraWire 一一对应。 */
data class SceneExtra(
    val key: String,
    val value: String,
)
