// Part of the backend stand-in (see BackendStub): only the pre-sale inquiry on a listing
// (POST chat/inquiries/{listingId}), which opens the direct-message session between the asker and
// the listing's provider, or gives back the one already open. The other chat/* endpoints are not
// here.
package com.rennolix.stub

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Inquiries(private val backend: BackendStub) {
    class Session(val id: String, val listingId: Long, val askerId: Long, val providerId: Long)

    val sessions = ConcurrentHashMap<String, Session>()

    fun register() {
        backend.route("POST", "chat/inquiries/{listingId}") { call ->
            val me = call.user()
            val listing = backend.market.visible(call.param("listingId").toLongOrNull() ?: 0, me)
            if (listing.providerUserId == me) BackendStub.fail(1001, "不能咨询自己发布的服务")
            if (listing.status != "ON_SALE") BackendStub.fail(1001, "挂牌不在售")
            val id = "inquiry-${listing.id}-$me"
            sessions.getOrPut(id) { Session(id, listing.id, me, listing.providerUserId) }
            buildJsonObject { put("sessionId", id) }
        }
    }
}
