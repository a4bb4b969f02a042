/*
 * Fails the media join if the stage is still Joining after 25 seconds.
 */
package com.rennolix.app.feature.chat

import kotlinx.coroutines.delay

internal suspend fun ImCallEngine.awaitMediaJoin(id: String) {
    delay(25_000)
    if (_stage.value is ImCallStage.Joining) failMedia(id, "未能建立媒体连接")
}
