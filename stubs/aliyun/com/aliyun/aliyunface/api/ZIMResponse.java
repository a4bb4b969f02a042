// Stand-in for the Aliyun real-name (ZIM) SDK, which is not served to this build (see ZIMFacade).
// Only the member the app reads: the result code (1000 = face check completed).
package com.aliyun.aliyunface.api;

public class ZIMResponse {
    public int code;

    ZIMResponse(int code) {
        this.code = code;
    }
}
