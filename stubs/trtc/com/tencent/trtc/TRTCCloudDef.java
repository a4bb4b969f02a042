// Stand-in for the Tencent TRTC SDK (com.tencent.liteav:LiteAVSDK_TRTC), whose engine is a native
// Android library that cannot load on the JVM. Only the constants and parameter holders that the
// app's call code uses are here, with the SDK's values.
package com.tencent.trtc;

public class TRTCCloudDef {
    /** Anchor role: may publish audio and video (both parties of a call). */
    public static final int TRTCRoleAnchor = 20;

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_APP_SCENE_AUDIOCALL = 2;

    /** The main (camera) video stream. */
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;

    /** Fill the view, cropping what sticks out. */
    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;

    /** What enterRoom needs to join a room: the app, the room and this user's credentials. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId = "";
        public String userSig = "";
        public int roomId;
        public int role = TRTCRoleAnchor;
        public String privateMapKey = "";
    }

    /** How a remote stream is drawn in its view. */
    public static class TRTCRenderParams {
        public int fillMode = TRTC_VIDEO_RENDER_MODE_FILL;
    }
}
