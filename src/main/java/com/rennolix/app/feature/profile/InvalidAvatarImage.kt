/*
 * IOException for an unreadable avatar image, carrying a default user-facing message.
 */
package com.rennolix.app.feature.profile

import java.io.IOException

class InvalidAvatarImage(
    message: String = "无法读取这张图片，请重新选择"
) : IOException(message)
