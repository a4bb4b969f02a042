// Stand-in for the AMap location SDK (com.amap.api:location), whose positioning needs its Android
// native library and AMap's servers, neither of which runs here. It has only the members the app
// calls. This build carries no AMap key, so a location request ends as the SDK ends it without
// one: an authentication failure, after which the app falls back to the device location.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private AMapLocationListener listener;

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("隐私合规校验失败：请先调用 updatePrivacyShow 与 updatePrivacyAgree");
        }
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (listener == null) return;
        AMapLocation result = new AMapLocation("");
        result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_AUTH);
        result.setErrorInfo("KEY鉴权失败");
        listener.onLocationChanged(result);
    }

    public void onDestroy() {
        listener = null;
    }
}
