// Part of the stand-in for the Tencent TRTC SDK (see TRTCCloud), not a class of the SDK. With the
// real SDK the other party of a call enters the room from its own device and Tencent's servers tell
// this side. Here the host plays that part (a test, or the backend stand-in once both parties have
// their room credentials): it puts the other user into the room or takes it out, and TRTCCloud
// reports that through TRTCCloudListener as the SDK would.
package com.tencent.trtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TRTCRemoteUsers {
    private static final Map<Integer, Set<String>> ROOMS = new HashMap<>();

    private TRTCRemoteUsers() {
    }

    /** The user [userId] is in room [roomId] from another device. */
    public static void enterRoom(int roomId, String userId) {
        synchronized (ROOMS) {
            if (!ROOMS.computeIfAbsent(roomId, key -> new LinkedHashSet<>()).add(userId)) return;
        }
        TRTCCloud cloud = TRTCCloud.current();
        if (cloud != null) cloud.remoteUserChanged(roomId, userId, true);
    }

    /** The user [userId] left room [roomId]. */
    public static void exitRoom(int roomId, String userId) {
        synchronized (ROOMS) {
            Set<String> users = ROOMS.get(roomId);
            if (users == null || !users.remove(userId)) return;
            if (users.isEmpty()) ROOMS.remove(roomId);
        }
        TRTCCloud cloud = TRTCCloud.current();
        if (cloud != null) cloud.remoteUserChanged(roomId, userId, false);
    }

    static List<String> inRoom(int roomId) {
        synchronized (ROOMS) {
            Set<String> users = ROOMS.get(roomId);
            return users == null ? new ArrayList<>() : new ArrayList<>(users);
        }
    }
}
