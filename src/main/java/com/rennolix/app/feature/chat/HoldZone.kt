package com.rennolix.app.feature.chat

/** 拖拽落点：Cancel（取消）/ ToText（转文字）。 */
private enum class HoldZone { Cancel, ToText }
