// Stand-in for the Tencent TRTC SDK (com.tencent.liteav:LiteAVSDK_TRTC), whose engine is a native
// Android library that cannot load on the JVM. The SDK's video view is a FrameLayout that the engine
// renders into; with no engine behind it, this one stays an empty layout.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
