// Part of the backend stand-in (see BackendStub): the home page's scenes and its broadcast strip.
package com.rennolix.stub

import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Home(private val backend: BackendStub) {
    class Scene(val key: String, val title: String, val subtitle: String, val category: String, val theme: String)

    /** The scenes the home page offers, in order; each cover is the packaged path for its key. */
    val scenes = mutableListOf(
        Scene("hiking", "徒步", "周末找个徒步搭子", "activity", "ORANGE"),
        Scene("fishing", "钓鱼", "一起去水库钓鱼", "activity", "INDIGO"),
        Scene("camping", "露营", "找人拼个露营局", "activity", "PEACH"),
        Scene("cycling", "骑行", "结伴骑行绿道", "activity", "WARM_GRAY"),
        Scene("hospital", "陪诊", "找人陪同看病", "service", "INDIGO"),
        Scene("delivery", "跑腿", "帮忙取送东西", "service", "ORANGE"),
        Scene("tutor", "家教", "找老师辅导功课", "service", "PEACH"),
        Scene("repair", "维修", "上门修理家电", "service", "WARM_GRAY"),
    )

    private class Broadcast(val id: Long, val kind: String, val text: String, val refId: String?)

    private val broadcasts = mutableListOf<Broadcast>()
    private val nextId = AtomicLong()

    /** Puts a line on the broadcast strip; the newest come first. */
    fun broadcast(kind: String, text: String, refId: String? = null) {
        synchronized(broadcasts) { broadcasts += Broadcast(nextId.incrementAndGet(), kind, text, refId) }
    }

    private fun limit(call: Call): Int = (call.query("limit")?.toIntOrNull() ?: 3).coerceIn(1, 20)

    fun register() {
        backend.route("GET", "home/scenes", authed = false) {
            buildJsonArray {
                scenes.forEach { scene ->
                    add(buildJsonObject {
                        put("key", scene.key)
                        put("title", scene.title)
                        put("subtitle", scene.subtitle)
                        put("prompt", "我想找${scene.title}：${scene.subtitle}")
                        put("category", scene.category)
                        put("theme", scene.theme)
                        put("coverUrl", "/home-scene-covers/scene-${scene.key}.jpg")
                    })
                }
            }
        }
        backend.route("GET", "home/broadcasts", authed = false) { call ->
            val newest = synchronized(broadcasts) { broadcasts.reversed().take(limit(call)) }
            buildJsonArray {
                newest.forEach { item ->
                    add(buildJsonObject {
                        put("id", item.id.toString())
                        put("kind", item.kind)
                        put("text", item.text)
                        put("refId", item.refId)
                    })
                }
            }
        }
    }
}
