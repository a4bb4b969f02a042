// Stand-in for the Aliyun real-name (ZIM) SDK, which is not served to this build (see ZIMFacade).
// Only the member the app calls.
package com.aliyun.aliyunface.api;

import android.content.Context;

public final class ZIMFacadeBuilder {
    private ZIMFacadeBuilder() {
    }

    public static ZIMFacade create(Context context) {
        return new ZIMFacade();
    }
}
