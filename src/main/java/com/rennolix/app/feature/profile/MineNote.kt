/*
 * Lists profile note entries, each with a lookup key and display title.
 */
package com.rennolix.app.feature.profile

enum class MineNote(
    val key: String,
    val title: String
) {
    SUPPORT("support", "客服中心"),
    DISPUTE("dispute", "争议与帮助"),
    SKILLS("skills", "服务能力"),
    FAVORITES("favorites", "我的收藏"),
    ADDRESSES("addresses", "常用地址");

    companion object {
        /**
         * Returns null when no entry's key matches exactly, so case differences also give null.
         */
        fun fromKey(key: String): MineNote? = entries.firstOrNull { it.key == key }
    }
}
