// Stand-in for the Alipay SDK's account-auth task (com.alipay.sdk.app.OpenAuthTask). The Alipay SDK
// is not served to this build, so this plain class has only the members the app calls. Like the
// SDK it hands the authorization page to the Alipay app and reports the result when Alipay
// returns to the app's scheme (through AlipayResultActivity); with no Alipay app on the device it
// reports NOT_INSTALLED. A test plays Alipay's part by opening <scheme>://...?resultCode=9000&
// auth_code=...&state=... on AlipayResultActivity.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int Duplex = 5000;
    public static final int NOT_INSTALLED = 4001;
    public static final int SYS_ERR = 4000;

    public enum BizType { Invoice, AccountAuth, Deduct }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bizResult);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String pendingScheme;
    private static Callback pendingCallback;

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean isShowLoading) {
        // A new task replaces one whose result never came back (the user left Alipay without
        // finishing); that older callback is not called.
        synchronized (OpenAuthTask.class) {
            pendingScheme = scheme;
            pendingCallback = callback;
        }
        String url = params == null ? null : params.get("url");
        Uri target = Uri.parse("alipays://platformapi/startapp").buildUpon()
                .appendQueryParameter("appId", "20000067")
                .appendQueryParameter("url", url == null ? "" : url)
                .build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
        } catch (ActivityNotFoundException e) {
            Callback waiting = take(scheme);
            if (waiting != null) post(waiting, NOT_INSTALLED, "支付宝未安装", new Bundle());
        }
    }

    /** Called by AlipayResultActivity with the URI Alipay returned to. */
    static void onReturn(Uri data) {
        if (data == null) return;
        Callback waiting = take(data.getScheme());
        if (waiting == null) return;
        Bundle bizResult = new Bundle();
        for (String name : data.getQueryParameterNames()) {
            if (!"resultCode".equals(name) && !"memo".equals(name)) {
                bizResult.putString(name, data.getQueryParameter(name));
            }
        }
        int resultCode;
        try {
            resultCode = Integer.parseInt(data.getQueryParameter("resultCode"));
        } catch (NumberFormatException e) {
            resultCode = SYS_ERR;
        }
        String memo = data.getQueryParameter("memo");
        post(waiting, resultCode, memo == null ? "" : memo, bizResult);
    }

    private static synchronized Callback take(String scheme) {
        if (pendingCallback == null || scheme == null || !scheme.equals(pendingScheme)) return null;
        Callback callback = pendingCallback;
        pendingCallback = null;
        pendingScheme = null;
        return callback;
    }

    private static void post(Callback callback, int resultCode, String memo, Bundle bizResult) {
        MAIN.post(() -> callback.onResult(resultCode, memo, bizResult));
    }
}
