package com.rennolix.app.feature.chat

/** 拖拽落点：Record（按住录音）/ Cancel（取消）/ ToText（转文字）。 */
internal enum class HoldZone { Record, Cancel, ToText }
