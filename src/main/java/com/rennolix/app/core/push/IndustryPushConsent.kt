/*
 * Persists a consent flag in private shared preferences and drives platform push from it:
 * setEnabled stores the flag and then resumes or stops, resume starts the platform client and
 * passes any known registration id to registered, and registered registers the device on a
 * background IO scope.
 */
package com.rennolix.app.core.push

import android.content.Context
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 行业推送同意状态：持久化开关，并据此启动平台推送、注册设备或停止推送。
 */
object IndustryPushConsent {
    private const val SETTINGS = "industry_push"
    private const val ENABLED = "enabled"
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later registrations and
     * stops still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Cached so beforeLogout, which takes no context, can reach preferences; it stays null until
     * setEnabled or resume has run, and until then beforeLogout does nothing.
     */
    @Volatile
    private var appContext: Context? = null

    /** 保存同意开关；开启时恢复推送，关闭时停止推送。 */
    fun setEnabled(context: Context, enabled: Boolean) {
        val app = context.applicationContext
        appContext = app
        app.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
            .edit().putBoolean(ENABLED, enabled).apply()
        if (enabled) resume(app) else scope.launch { stop(app) }
    }

    fun resume(context: Context) {
        val app = context.applicationContext
        appContext = app
        if (!allowed(app)) return
        IndustryPlatformPush.start(app)
        IndustryPlatformPush.registrationId(app)?.let { registered(app, it) }
    }

    /** 已登录时向服务端注册设备，失败时忽略。 */
    internal fun registered(context: Context, id: String) {
        val app = context.applicationContext
        scope.launch {
            if (!allowed(app)) return@launch
            val deps = services(app)
            // Skip when no login token is present at this moment.
            if (!deps.tokenStore().hasTokenNow()) return@launch
            runCatching {
                deps.retrofit().create(IndustryDeviceApi::class.java).register(Device(id))
            }
        }
    }

    /** 登出前清除同意开关并停止推送。 */
    suspend fun beforeLogout() {
        val app = appContext ?: return
        app.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().remove(ENABLED).apply()
        stop(app)
    }

    private fun services(app: Context) =
        EntryPointAccessors.fromApplication(app, IndustryPushDependencies::class.java)

    /** 当前始终不允许推送。 */
    private fun allowed(app: Context) = false

    private suspend fun stop(app: Context) {
    }
}
