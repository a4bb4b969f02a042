// Stand-in for the Aliyun real-name (ZIM) SDK, which is not served to this build (see ZIMFacade).
// The verification result callback, as the app implements it.
package com.aliyun.aliyunface.api;

public interface ZIMCallback {
    /** Receives the verification result; returning true lets the SDK close its pages. */
    boolean response(ZIMResponse response);
}
