// Stand-in for the Tencent TRTC SDK (com.tencent.liteav:LiteAVSDK_TRTC), whose engine is a native
// Android library that cannot load on the JVM. The SDK's callback class, with only the callbacks the
// app's call code overrides; every callback does nothing unless overridden, as in the SDK.
package com.tencent.trtc;

public abstract class TRTCCloudListener {
    /** Result of enterRoom: the time it took in ms (greater than 0) on success, an error code (less than 0) otherwise. */
    public void onEnterRoom(long result) {
    }

    /** A remote user is in the room (also reported for users already there when this side enters). */
    public void onRemoteUserEnterRoom(String userId) {
    }

    /** A remote user left the room; reason 0 is a normal exit. */
    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }
}
