// Stand-in for the Aliyun real-name (ZIM face verification) SDK, which is not served to this build:
// the real one ships native face-capture libraries and talks to Aliyun's servers. It has only the
// members the app calls (feature/profile/AliyunZimRealnameSdk). verify() cannot capture a face
// here; it answers as the SDK does when the user finishes the face check (code 1000), on the main
// thread, so the app goes on to its own server confirm step, which decides the verification.
package com.aliyun.aliyunface.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ZIMFacade {
    /** Result code the SDK reports when the face check has been completed. */
    static final int CODE_SUCCESS = 1000;

    private static boolean installed;

    ZIMFacade() {
    }

    public static void install(Context context) {
        installed = true;
    }

    /** Device meta info (JSON) that the server needs to start a verification. */
    public static String getMetaInfos(Context context) {
        return "{\"deviceType\":\"android\""
                + ",\"osVersion\":\"" + Build.VERSION.RELEASE + "\""
                + ",\"deviceModel\":\"" + Build.MODEL + "\""
                + ",\"appName\":\"" + context.getPackageName() + "\""
                + ",\"zimInstalled\":" + installed
                + "}";
    }

    public void verify(String certifyId, boolean useMsgBox, final ZIMCallback callback) {
        final ZIMResponse response = new ZIMResponse(CODE_SUCCESS);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.response(response);
            }
        });
    }
}
