// Stand-in for the Alipay SDK's result activity, which the app's manifest declares with its auth
// scheme; Alipay opens it when it returns to the app. It hands the returned URI to OpenAuthTask
// and closes, as the SDK's does. See OpenAuthTask for why this stand-in exists.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

public class AlipayResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenAuthTask.onReturn(getIntent() == null ? null : getIntent().getData());
        finish();
    }
}
