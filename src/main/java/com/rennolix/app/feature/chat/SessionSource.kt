/*
 * Chat session origins, each carrying a Chinese display label.
 */
package com.rennolix.app.feature.chat

enum class SessionSource(val label: String) {
    ORDER("订单"),
    FRIEND("好友"),
    INQUIRY("询价"),
    ACTIVITY("活动"),
}
