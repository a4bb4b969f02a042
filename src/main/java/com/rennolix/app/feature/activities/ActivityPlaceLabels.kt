package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityPlace

/** 地点显示名：已通过审核的只显示名称，其余在名称后附审核状态。 */
internal fun ActivityPlace.label(): String =
    if (status == "APPROVED") name else "$name（${activityPublicationStatus(status)}）"
