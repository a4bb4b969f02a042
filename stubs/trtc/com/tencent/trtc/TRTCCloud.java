// Stand-in for the Tencent TRTC SDK (com.tencent.liteav:LiteAVSDK_TRTC), whose engine is a native
// Android library that cannot load on the JVM (and whose rooms live on Tencent's servers). It has
// only the members the app's call code calls. It keeps the room the way the SDK reports it: after
// enterRoom it calls back onEnterRoom on the main thread (the time taken in ms, or the SDK's error
// code for an invalid app id, room, user or signature), then onRemoteUserEnterRoom for each other
// user in that room; users who come or go later are reported through onRemoteUserEnterRoom and
// onRemoteUserLeaveRoom. The other party of a call is on another device; here the host puts it into
// the room through TRTCRemoteUsers. No audio or video is captured, sent or drawn: the capture,
// mute and view calls only record what was asked.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {
    // The SDK's error codes for enterRoom parameters.
    static final int ERR_TRTC_INVALID_SDK_APPID = -3317;
    static final int ERR_TRTC_INVALID_ROOM_ID = -3318;
    static final int ERR_TRTC_INVALID_USER_ID = -3319;
    static final int ERR_TRTC_INVALID_USER_SIG = -3320;

    private static TRTCCloud shared;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    /** Bumped on every enter and exit, so callbacks posted for an earlier room are dropped. */
    private int generation;
    private int roomId;
    private String userId;
    private boolean inRoom;

    private boolean localAudio;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private TXCloudVideoView localPreview;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, TRTCCloudDef.TRTCRenderParams> remoteRender = new HashMap<>();

    private TRTCCloud() {
    }

    /** One instance per process, as in the SDK. */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) shared = new TRTCCloud();
        return shared;
    }

    static synchronized TRTCCloud current() {
        return shared;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        // Entering while in a room leaves the old one first.
        if (inRoom) leaveRoom();
        final int gen = ++generation;
        final long startedAt = SystemClock.elapsedRealtime();
        final int error = check(param);
        if (error != 0) {
            post(gen, () -> {
                TRTCCloudListener l = listener;
                if (l != null) l.onEnterRoom(error);
            });
            return;
        }
        roomId = param.roomId;
        userId = param.userId;
        inRoom = true;
        post(gen, () -> {
            TRTCCloudListener l = listener;
            if (l == null) return;
            l.onEnterRoom(Math.max(1L, SystemClock.elapsedRealtime() - startedAt));
            // Users already in the room are reported right after the entry, as the SDK does.
            List<String> present = TRTCRemoteUsers.inRoom(roomId);
            for (String remote : present) {
                if (!remote.equals(userId) && listener != null) listener.onRemoteUserEnterRoom(remote);
            }
        });
    }

    public void exitRoom() {
        if (inRoom) leaveRoom();
        generation++;
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreview = view;
    }

    public void stopLocalPreview() {
        localPreview = null;
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        localVideoMuted = mute;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        remoteRender.put(userId, params);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
        remoteRender.clear();
    }

    /** A remote user came into or left [room]; reported only while this side is in that room. */
    void remoteUserChanged(final int room, final String remote, final boolean entered) {
        final int gen = generation;
        post(gen, () -> {
            TRTCCloudListener l = listener;
            if (l == null || !inRoom || roomId != room || remote.equals(userId)) return;
            if (entered) {
                l.onRemoteUserEnterRoom(remote);
            } else {
                remoteViews.remove(remote);
                l.onRemoteUserLeaveRoom(remote, 0);
            }
        });
    }

    private void leaveRoom() {
        inRoom = false;
        localAudio = false;
        localPreview = null;
        remoteViews.clear();
        remoteRender.clear();
    }

    private static int check(TRTCCloudDef.TRTCParams param) {
        if (param == null || param.sdkAppId <= 0) return ERR_TRTC_INVALID_SDK_APPID;
        if (param.roomId <= 0) return ERR_TRTC_INVALID_ROOM_ID;
        if (param.userId == null || param.userId.trim().isEmpty()) return ERR_TRTC_INVALID_USER_ID;
        if (param.userSig == null || param.userSig.trim().isEmpty()) return ERR_TRTC_INVALID_USER_SIG;
        return 0;
    }

    /** SDK callbacks arrive on the main thread; one posted for an earlier room never runs. */
    private void post(final int gen, final Runnable callback) {
        main.post(() -> {
            if (gen == generation) callback.run();
        });
    }
}
