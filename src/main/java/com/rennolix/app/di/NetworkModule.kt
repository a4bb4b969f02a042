/*
 * Builds the app's singleton HTTP stack for Hilt. A public OkHttpClient has a path-filtered
 * logger. An authenticated client, derived from it by newBuilder, adds AuthInterceptor,
 * BusinessCodeInterceptor and the 401 TokenAuthenticator. Two Retrofit instances wrap the public
 * and authenticated clients against the same base URL, and most API interfaces are created from
 * one of them. Agent chat and AG-UI instead get their own Retrofit over a separate long-timeout
 * client, and the AG-UI one has automatic 401 handling and redirects turned off.
 */
package com.rennolix.app.di

import com.rennolix.app.core.data.SmsApi
import com.rennolix.app.core.location.AmapLocationSource
import com.rennolix.app.core.network.ActivitiesApi
import com.rennolix.app.core.network.ActivityChatApi
import com.rennolix.app.core.network.ActivityPublicationApi
import com.rennolix.app.core.network.AgentAgUiApi
import com.rennolix.app.core.network.AgentAttachmentApi
import com.rennolix.app.core.network.AgentChatApi
import com.rennolix.app.core.network.AgentConfirmApi
import com.rennolix.app.core.network.AgentThreadApi
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.AppUpdateApi
import com.rennolix.app.core.network.AuthInterceptor
import com.rennolix.app.core.network.BusinessCodeInterceptor
import com.rennolix.app.core.network.ChatSessionApi
import com.rennolix.app.core.network.FeedbackApi
import com.rennolix.app.core.network.HomeApi
import com.rennolix.app.core.network.ImCallApi
import com.rennolix.app.core.network.MarketApi
import com.rennolix.app.core.network.NotificationsApi
import com.rennolix.app.core.network.OrderApi
import com.rennolix.app.core.network.PersonalCenterApi
import com.rennolix.app.core.network.QuickMatchApi
import com.rennolix.app.core.network.RetrofitClient
import com.rennolix.app.core.network.StorageApi
import com.rennolix.app.core.network.TokenAuthenticator
import com.rennolix.app.core.network.WalletApi
import com.rennolix.app.feature.agent.AgentChatClient
import com.rennolix.app.feature.agent.OkHttpAgentChatClient
import com.rennolix.app.feature.chat.ImCallRules
import com.rennolix.app.feature.friend.FriendApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Authenticator
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** 无 JWT；`/chat/`、`/im/`、`/auth/`、设备及告警定位路径跳过日志拦截器 */
    @Provides
    @Singleton
    @PublicOkHttp
    fun providePublicOkHttp(): OkHttpClient {
        // Raises the per-host cap to match the overall 64, so concurrent calls to the single API
        // host are not queued behind OkHttp's default per-host limit of five.
        val dispatcher = Dispatcher().apply {
            maxRequests = 64
            maxRequestsPerHost = 64
        }
        // Redact userSig in logs
        val redactInterceptor = HttpLoggingInterceptor { message ->
            println(ImCallRules.redactUserSig(message))
        }.apply {
            // Paths not excluded below reach this logger, but at level NONE it forwards the call
            // without printing anything; raising the level is what turns logging on for them.
            level = HttpLoggingInterceptor.Level.NONE
            // If the level is raised to include headers, the Authorization value is masked, and
            // every message also passes through ImCallRules.redactUserSig before println.
            redactHeader("Authorization")
        }
        // The authenticated client copies this setup through newBuilder, so it inherits the
        // dispatcher, the timeouts and this path interceptor, which then runs ahead of the
        // interceptors added there.
        return OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // encodedPath carries neither host nor query, so only the path, in
                    // percent-encoded form, decides the branch.
                    val path = chain.request().url.encodedPath
                    // Matching is substring-based anywhere in the path. For example,
                    // "/api/im/usersig" contains "/im/" and skips the logger, while
                    // "/api/home/feed" matches nothing and goes to it.
                    return if (path.contains("/chat/") || path.contains("/im/") ||
                        path.contains("/auth/") || path.contains("/industry/devices") ||
                        path.contains("/industry/alert-location")) {
                        chain.proceed(chain.request())
                    } else {
                        // The logging interceptor calls chain.proceed itself, so on either branch
                        // the request is sent once.
                        redactInterceptor.intercept(chain)
                    }
                }
            })
            .build()
    }

    /** 带 JWT + 401 刷新；`BusinessCodeInterceptor` 在 `AuthInterceptor` 之后 */
    @Provides
    @Singleton
    @AuthOkHttp
    fun provideAuthOkHttp(
        @PublicOkHttp base: OkHttpClient,
        authInterceptor: AuthInterceptor,
        tokenAuthenticator: TokenAuthenticator,
    ): OkHttpClient =
        base.newBuilder()
            .addInterceptor(authInterceptor)
            .addInterceptor(BusinessCodeInterceptor())
            .authenticator(tokenAuthenticator)
            .build()

    /**
     * All Retrofit instances here share one base URL, which ends in a slash so that relative
     * endpoint paths resolve under /api/.
     */
    @Provides
    @Singleton
    @PublicRetrofit
    fun providePublicRetrofit(@PublicOkHttp okHttpClient: OkHttpClient): Retrofit =
        RetrofitClient.create("https://www.app.example/api/", okHttpClient)

    /**
     * This differs from the public Retrofit only in its client, so interfaces bound here get the
     * JWT, the business-code check and the 401 refresh.
     */
    @Provides
    @Singleton
    @AuthRetrofit
    fun provideAuthRetrofit(@AuthOkHttp okHttpClient: OkHttpClient): Retrofit =
        RetrofitClient.create("https://www.app.example/api/", okHttpClient)

    /**
     * This builder starts fresh rather than from the public client. It therefore has no shared
     * dispatcher limits, no path logger and no BusinessCodeInterceptor. The 480-second read
     * timeout keeps long agent replies bounded instead of unlimited.
     */
    @Provides
    @Singleton
    @AgentChatOkHttp
    fun provideAgentChatOkHttp(
        authInterceptor: AuthInterceptor,
        tokenAuthenticator: TokenAuthenticator,
    ): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(480, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .authenticator(tokenAuthenticator)
            .build()

    /**
     * This gets its own Retrofit over the agent client, so the 30-second read timeout of the auth
     * client never applies to chat calls.
     */
    @Provides
    @Singleton
    fun provideAgentChatApi(
        @AgentChatOkHttp okHttpClient: OkHttpClient,
    ): AgentChatApi =
        RetrofitClient.create("https://www.app.example/api/", okHttpClient).create(AgentChatApi::class.java)

    @Provides
    @Singleton
    fun provideAgentAgUiApi(
        @AgentChatOkHttp okHttpClient: OkHttpClient,
    ): AgentAgUiApi {
        // This keeps the AuthInterceptor and long timeouts of the agent client. It removes the
        // authenticator, so a 401 is returned to the caller as-is, and turns off redirects, so any
        // 3xx response also comes back unfollowed.
        val raw = okHttpClient.newBuilder()
            .authenticator(Authenticator.NONE)
            .followRedirects(false)
            .build()
        return RetrofitClient.create("https://www.app.example/api/", raw).create(AgentAgUiApi::class.java)
    }

    /**
     * The city source is passed as a bound reference, so it is read only when the chat client
     * invokes it, not at injection time. Token refresh is handed over as a lambda, so a refresh
     * stays reachable even though the AG-UI client has no authenticator.
     */
    @Provides
    @Singleton
    fun provideAgentChatClient(
        api: AgentChatApi,
        agUi: AgentAgUiApi,
        tokenAuthenticator: TokenAuthenticator,
        locationSource: AmapLocationSource,
    ): AgentChatClient =
        OkHttpAgentChatClient(
            api,
            locationSource::cityForAgentChat,
            agUi,
            { tokenAuthenticator.refreshAccess() },
        )

    /** 智能体待确认接口 */
    @Provides
    @Singleton
    fun provideAgentConfirmApi(@AuthRetrofit retrofit: Retrofit): AgentConfirmApi =
        retrofit.create(AgentConfirmApi::class.java)

    /**
     * This is created once from the authenticated Retrofit and shared as a singleton proxy by all
     * injectors.
     */
    @Provides
    @Singleton
    fun provideApiService(@AuthRetrofit retrofit: Retrofit): ApiService =
        retrofit.create(ApiService::class.java)

    /**
     * SmsApi and AppUpdateApi are the only interfaces in this module bound to the public Retrofit.
     * Their calls carry no JWT and get no 401 refresh.
     */
    @Provides
    @Singleton
    fun provideSmsApi(@PublicRetrofit retrofit: Retrofit): SmsApi =
        retrofit.create(SmsApi::class.java)

    @Provides
    @Singleton
    fun provideAppUpdateApi(@PublicRetrofit retrofit: Retrofit): AppUpdateApi =
        retrofit.create(AppUpdateApi::class.java)

    @Provides
    @Singleton
    fun provideMarketApi(@AuthRetrofit retrofit: Retrofit): MarketApi =
        retrofit.create(MarketApi::class.java)

    /**
     * Thread listing uses the authenticated Retrofit, not the agent client, so it keeps the normal
     * 30-second read timeout.
     */
    @Provides
    @Singleton
    fun provideAgentThreadApi(@AuthRetrofit retrofit: Retrofit): AgentThreadApi =
        retrofit.create(AgentThreadApi::class.java)

    @Provides
    @Singleton
    fun provideOrderApi(@AuthRetrofit retrofit: Retrofit): OrderApi =
        retrofit.create(OrderApi::class.java)

    @Provides
    @Singleton
    fun provideQuickMatchApi(@AuthRetrofit retrofit: Retrofit): QuickMatchApi =
        retrofit.create(QuickMatchApi::class.java)

    @Provides
    @Singleton
    fun provideWalletApi(@AuthRetrofit retrofit: Retrofit): WalletApi =
        retrofit.create(WalletApi::class.java)

    @Provides
    @Singleton
    fun provideFriendApi(@AuthRetrofit retrofit: Retrofit): FriendApi =
        retrofit.create(FriendApi::class.java)

    @Provides
    @Singleton
    fun provideStorageApi(@AuthRetrofit retrofit: Retrofit): StorageApi =
        retrofit.create(StorageApi::class.java)

    /**
     * Attachments also go through the auth client and are subject to its 30-second read timeout,
     * unlike the agent chat calls.
     */
    @Provides
    @Singleton
    fun provideAgentAttachmentApi(@AuthRetrofit retrofit: Retrofit): AgentAttachmentApi =
        retrofit.create(AgentAttachmentApi::class.java)

    @Provides
    @Singleton
    fun provideImCallApi(@AuthRetrofit retrofit: Retrofit): ImCallApi =
        retrofit.create(ImCallApi::class.java)

    @Provides
    @Singleton
    fun provideActivitiesApi(@AuthRetrofit retrofit: Retrofit): ActivitiesApi =
        retrofit.create(ActivitiesApi::class.java)

    @Provides
    @Singleton
    fun provideActivityPublicationApi(@AuthRetrofit retrofit: Retrofit): ActivityPublicationApi =
        retrofit.create(ActivityPublicationApi::class.java)

    @Provides
    @Singleton
    fun provideNotificationsApi(@AuthRetrofit retrofit: Retrofit): NotificationsApi =
        retrofit.create(NotificationsApi::class.java)

    @Provides
    @Singleton
    fun provideActivityChatApi(@AuthRetrofit retrofit: Retrofit): ActivityChatApi =
        retrofit.create(ActivityChatApi::class.java)

    @Provides
    @Singleton
    fun provideHomeApi(@AuthRetrofit retrofit: Retrofit): HomeApi =
        retrofit.create(HomeApi::class.java)

    @Provides
    @Singleton
    fun provideChatSessionApi(@AuthRetrofit retrofit: Retrofit): ChatSessionApi =
        retrofit.create(ChatSessionApi::class.java)

    @Provides
    @Singleton
    fun provideFeedbackApi(@AuthRetrofit retrofit: Retrofit): FeedbackApi =
        retrofit.create(FeedbackApi::class.java)

    /**
     * Like every provider above except SmsApi, AppUpdateApi and the two agent-chat APIs, this
     * binds to the authenticated Retrofit.
     */
    @Provides
    @Singleton
    fun providePersonalCenterApi(@AuthRetrofit retrofit: Retrofit): PersonalCenterApi =
        retrofit.create(PersonalCenterApi::class.java)
}
