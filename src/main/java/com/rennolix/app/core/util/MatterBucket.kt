package com.rennolix.app.core.util

/** 订单事项分组：待我处理 / 进行中 / 已结束。 */
enum class MatterBucket { ACTION_REQUIRED, IN_PROGRESS, FINISHED }
