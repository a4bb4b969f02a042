package com.rennolix.app.feature.profile

import android.app.Activity
import android.content.Context
import com.aliyun.aliyunface.api.ZIMCallback
import com.aliyun.aliyunface.api.ZIMFacade
import com.aliyun.aliyunface.api.ZIMFacadeBuilder

/**
 * [RealnameSdk] over the Aliyun ZIM face-verification SDK. The result code goes to onResult as
 * the SDK reports it (1000 = face check completed); the caller confirms with the server.
 */
class AliyunZimRealnameSdk : RealnameSdk {
    override fun metaInfo(context: Context): String {
        // The SDK must be installed before its meta info can be read.
        ZIMFacade.install(context.applicationContext)
        return ZIMFacade.getMetaInfos(context)
    }

    override fun verify(activity: Activity, certifyId: String, onResult: (Int) -> Unit) {
        ZIMFacade.install(activity.applicationContext)
        ZIMFacadeBuilder.create(activity).verify(
            certifyId,
            true,
            ZIMCallback { response ->
                onResult(response.code)
                true
            },
        )
    }
}
