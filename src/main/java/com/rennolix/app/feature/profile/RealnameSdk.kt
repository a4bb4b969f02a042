package com.rennolix.app.feature.profile

import android.app.Activity
import android.content.Context

/**
 * Abstraction over the real-name verification SDK used by [RealnameViewModel].
 */
interface RealnameSdk {
    /** Device meta info needed to start a verification. */
    fun metaInfo(context: Context): String

    /** Launch the verification flow bound to [certifyId] and report the result code. */
    fun verify(activity: Activity, certifyId: String, onResult: (Int) -> Unit)
}
