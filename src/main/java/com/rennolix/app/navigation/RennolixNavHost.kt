/*
 * Builds the app's Compose navigation graph and two side effects that watch the current route. The
 * graph starts at splash, which replaces itself with home or login, then registers the feature
 * routes, mostly by invoking route factories with the scope and back-stack entry. After the graph,
 * a pending industry link is navigated to once the user is past splash and login, and foreground
 * call invites are turned into callee call routes. The direct-message and call destinations
 * remember the account seen on entry and pop themselves when that account logs out or changes. Two
 * NavController helpers bump an activity-list refresh counter in saved state and avoid stacking
 * duplicate companion pages.
 */
package com.rennolix.app.navigation

import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.rennolix.app.core.network.ImCallIncoming
import com.rennolix.app.core.network.RequestAccount
import com.rennolix.app.feature.chat.AddFriendScreen
import com.rennolix.app.feature.chat.CallMode
import com.rennolix.app.feature.chat.CameraMicOrderCallCapture
import com.rennolix.app.feature.chat.CallOverlay
import com.rennolix.app.feature.chat.CallRole
import com.rennolix.app.feature.chat.ChatSession
import com.rennolix.app.feature.chat.DmChatScreen
import com.rennolix.app.feature.chat.ForegroundIncomingCall
import com.rennolix.app.feature.chat.FriendShareScreen
import com.rennolix.app.feature.chat.IncomingFriendRequestsScreen
import com.rennolix.app.feature.chat.OrderCallContext
import com.rennolix.app.feature.chat.rememberChatViewModel
import com.rennolix.app.feature.industry.PendingIndustryLink
import java.util.UUID

/** 活动列表页的路由模板。 */
private const val ACTIVITIES_NAV_TEMPLATE = "activities?city={city}"

/** 强制活动列表刷新：递增 activity-refresh 计数；栈里没有活动页时写到 home。 */
internal fun NavController.refreshActivityList() {
    // getBackStackEntry throws IllegalArgumentException when no entry with that route template is
    // on the stack, so the counter goes to home instead; if home is also absent the exception
    // propagates.
    val entry = try {
        getBackStackEntry(ACTIVITIES_NAV_TEMPLATE)
    } catch (e: IllegalArgumentException) {
        getBackStackEntry("home")
    }
    // Reads the stored Long, treating absent as 0, and writes it plus one, e.g. absent becomes 1
    // and 3 becomes 4, so every call yields a new value under the same key.
    entry.savedStateHandle["activity-refresh"] = (entry.savedStateHandle.get<Long>("activity-refresh") ?: 0L) + 1
}

/**
 * 若上一页正是同一 publicId 的目标页，直接返回上一页而不是再压一层；否则以 singleTop 打开 [route]。
 */
internal fun NavController.openActivityCompanion(destination: String, publicId: String, route: String) {
    // Only the entry directly below the current one is checked, so a matching page deeper in the
    // stack still gets a new copy.
    val previous = previousBackStackEntry
    // The stored publicId argument is decoded before comparing, so an id containing characters
    // that were escaped in the route still matches its raw value.
    val currentIsTarget = previous?.destination?.route == destination &&
        Uri.decode(previous?.arguments?.getString("publicId").orEmpty()) == publicId
    // Example: stack is detail(x) then chat(x); asking for detail with publicId x pops back to the
    // existing detail instead of pushing a second one.
    if (currentIsTarget) popBackStack() else navigate(route) { launchSingleTop = true }
}

/**
 * splash reports whether the user accepted (true leads to home, false to login) and gets
 * onDeclined to forward; tab is handed to the home content, and appUpdate decides whether the
 * app_update route exists.
 */
@Composable
fun RennolixNavHost(
    splash: @Composable (onDone: (Boolean) -> Unit, onDeclined: () -> Unit) -> Unit,
    login: @Composable (onDone: () -> Unit) -> Unit,
    onDeclined: () -> Unit,
    navController: NavHostController = rememberNavController(),
    startDestination: String = "splash",
    tab: MainTab = MainTab.HOME,
    appUpdate: (@Composable (onBack: () -> Unit) -> Unit)? = null,
) {
    NavHost(navController = navController, startDestination = startDestination) {
        composable("splash") {
            splash(
                { accepted ->
                    navController.navigate(if (accepted) "home" else "login") {
                        // Removing splash itself means back from home or login leaves the graph
                        // instead of replaying the splash.
                        popUpTo("splash") { inclusive = true }
                    }
                },
                onDeclined,
            )
        }
        // Each route factory returns a composable taking the destination scope and the back-stack
        // entry, which are passed straight through here and in the routes below.
        composable("login") { LoginDestination(login, navController)(this, it) }
        composable("home") { RennolixNavHostContent3(navController, tab)(this, it) }
        composable("profile") { ProfileRoute(navController, appUpdate)(this, it) }
        // Order ids from the chat screens become order-detail routes through Routes.order.
        chatDestinations(navController, onOpenOrder = { navController.navigate(Routes.order(it)) })
        // new is parsed as a Boolean and the other query arguments default to empty strings when
        // absent.
        composable("agent_chat?seed={seed}&thread={thread}&new={new}&topic={topic}",
            arguments = listOf(
                navArgument("seed") { defaultValue = "" },
                navArgument("thread") { defaultValue = "" },
                navArgument("new") { defaultValue = false; type = NavType.BoolType },
                // 未传 topic 时默认 GENERAL。
                navArgument("topic") { defaultValue = "GENERAL" },
            )) { PersonalSpaceRoute(navController)(this, it) }
        composable("market?keyword={keyword}", arguments = listOf(navArgument("keyword") { defaultValue = "" })) { MarketRoute(navController)(this, it) }
        composable("publish_demand") { DemandRoute(navController)(this, it) }
        composable(ACTIVITIES_NAV_TEMPLATE, arguments = listOf(navArgument("city") { defaultValue = "" })) { ActivitiesRoute(navController)(this, it) }
        // Unlike the activities list, whose city defaults to empty, publication falls back to
        // "nanjing" when no city is given.
        composable("activity_publication?city={city}&submissionId={submissionId}",
            arguments = listOf(
                navArgument("city") { defaultValue = "nanjing" },
                navArgument("submissionId") { defaultValue = "" },
            )) { ActivityPublicationDestination(navController)(this, it) }
        composable("activity_records") { ActivityRecordsDestination(navController)(this, it) }
        composable("activity_place/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { ActivityPlaceDetailDestination(navController)(this, it) }
        composable("industry?section={section}", arguments = listOf(navArgument("section") { defaultValue = "" })) { IndustryFeedDestination(navController)(this, it) }
        composable("industry/preferences") { IndustryPreferencesDestination(navController)(this, it) }
        composable("industry/enterprise") { IndustryFeedScreenRoute(navController)(this, it) }
        // The four string filters are built by mapping names to arguments with "" defaults, then
        // the Boolean following argument is appended to that list.
        composable("industry/opportunities?section={section}&industry={industry}&topic={topic}&region={region}&following={following}",
            arguments = listOf("section", "industry", "topic", "region")
                .map { navArgument(it) { defaultValue = "" } } +
                navArgument("following") { defaultValue = false; type = NavType.BoolType },
        ) { IndustryFeedArgsRoute(navController)(this, it) }
        composable("industry/items/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { RennolixNavHostContent30(navController)(this, it) }
        composable("notifications") { RennolixNavHostContent31(navController)(this, it) }
        composable("activity_detail/{publicId}", arguments = listOf(navArgument("publicId") { type = NavType.StringType })) { RennolixNavHostContent33(navController)(this, it) }
        // messageId is typed as Long and defaults to 0 when the query omits it.
        composable("activity_chat/{publicId}?title={title}&messageId={messageId}",
            arguments = listOf(
                navArgument("publicId") { type = NavType.StringType },
                navArgument("title") { defaultValue = "" },
                navArgument("messageId") { defaultValue = 0L; type = NavType.LongType },
            )) { RennolixNavHostContent37(navController)(this, it) }
        composable("publish") { RennolixNavHostContent38(navController)(this, it) }
        composable("realname") { RealnameRoute(navController)(this, it) }
        composable("provider_onboarding?message={message}", arguments = listOf(
            navArgument("message") { defaultValue = ""; type = NavType.StringType },
        )) { ProviderOnboardingRoute(navController)(this, it) }
        composable("listing/{id}") { ListingDetailRoute(navController)(this, it) }
        composable("orders") { OrderListRoute(navController)(this, it) }
        OrderDetailDestination(navController)
        WalletDestination(navController)
        ActivityFavoritesDestination(navController)
        FeedbackDestination(navController)
        // 只有提供了更新页时才注册 app_update。
        if (appUpdate != null) {
            // The update page's back callback just pops, returning to whatever opened it.
            composable("app_update") { appUpdate { navController.popBackStack() } }
        }
        ProfileEditDestination(navController)
        RennolixIdEditDestination(navController)
        FriendPrivacyDestination(navController)
        // This destination receives the entry itself and reads key from it.
        composable("mine_note/{key}", arguments = listOf(navArgument("key") { type = NavType.StringType })) { MineNoteDestination(it, navController) }
    }

    // This is the route template of the current destination, e.g. "dm/{sessionId}" rather than a
    // filled-in path, which is why the call route is matched below by its full template.
    val bare = navController.currentBackStackEntryAsState().value?.destination?.route
    // The chat view model here supplies the account and the session names used by the two effects
    // below.
    val chatModel = rememberChatViewModel()
    val uiState by chatModel.uiState.collectAsStateWithLifecycle()
    // 待打开的行业链接：进入主路由后再投递并清除。
    val deepLink by PendingIndustryLink.item.collectAsStateWithLifecycle()
    // Keyed on both the link and the route, so a link that arrives during splash or login is
    // retried each time the route changes and delivered once a main route is showing.
    LaunchedEffect(deepLink, bare) {
        val value = deepLink ?: return@LaunchedEffect
        // 启动/登录页先保留链接。
        if (bare == null || bare == "splash" || bare == "login") return@LaunchedEffect
        // Single-top stops a repeat delivery from stacking the same item page twice.
        navController.navigate(Routes.industryItem(value)) { launchSingleTop = true }
        // compareAndSet clears the link only if it still holds this value, so a newer link set
        // meanwhile stays and triggers another run.
        PendingIndustryLink.item.compareAndSet(value, null)
    }
    // 前台来电：只在启动、登录与通话页之外接管。
    ForegroundIncomingCall(
        uiState.accountSession?.let(::RequestAccount),
        bare != null && bare !in setOf(
            "splash",
            "login",
            "call/{mode}/{peerName}?sessionId={sessionId}&orderId={orderId}&callId={callId}&role={role}",
        ),
        { id -> id?.let { chatModel.session(it)?.name } },
        { invite ->
            val mode = if (invite.mode == "VIDEO") "video" else "audio"
            // Falls back to "对方" when the invite's chat session is not among the loaded sessions.
            val name = chatModel.session(invite.chatSessionId)?.name ?: "对方"
            // The invite's chat session, order and call ids go into the route with role "callee",
            // so the call page treats this device as the receiver.
            navController.navigate(
                Routes.call(
                    mode,
                    name,
                    invite.chatSessionId,
                    invite.orderId,
                    invite.callSessionId,
                    "callee",
                ),
            ) { launchSingleTop = true }
        },
    )
}

/** 会话内发起通话的路由，每次生成新的 callId。 */
private fun orderCallRoute(session: ChatSession, mode: String): String = Routes.call(
    mode,
    session.name,
    session.id,
    session.orderId,
    UUID.randomUUID().toString(),
)

/** 聊天相关路由：私信、加好友、好友申请、好友分享与通话。 */
fun NavGraphBuilder.chatDestinations(navController: NavController, onOpenOrder: (orderId: Long) -> Unit) {
    // sessionId is decoded before lookup, mirroring how it is read from other encoded route
    // arguments.
    composable("dm/{sessionId}", arguments = listOf(navArgument("sessionId") { type = NavType.StringType })) { entry ->
        val routeSessionId = Uri.decode(entry.arguments?.getString("sessionId").orEmpty())
        val vm = rememberChatViewModel()
        val state by vm.uiState.collectAsStateWithLifecycle()
        // Keyed on the session id and account, so a new session or account resets the flag and
        // allows another refresh.
        var loadAttempted by remember(routeSessionId, state.accountSession) { mutableStateOf(false) }
        // Holds the account seen on first composition of this entry, possibly null before the
        // account has been observed; the effect below fills it in.
        var boundAccount by remember(entry) { mutableStateOf(state.accountSession) }
        // Waits until the account has been observed, pops on logout or on a switch away from the
        // bound account (bound A, now B), otherwise binds the account and refreshes sessions once
        // if this one is not loaded.
        LaunchedEffect(state.accountSession, state.accountObserved) {
            if (!state.accountObserved) return@LaunchedEffect
            val account = state.accountSession
            if (account == null || (boundAccount != null && account != boundAccount)) {
                navController.popBackStack()
                return@LaunchedEffect
            }
            boundAccount = account
            if (vm.session(routeSessionId) == null) {
                vm.refreshSessions()
                loadAttempted = true
            }
        }
        // 账号已登出或已切换时不渲染原账号的会话。
        if (state.accountObserved && (state.accountSession == null || state.accountSession != boundAccount)) {
            return@composable
        }
        // Nothing is drawn while the session is missing and no refresh has been tried or sessions
        // are still loading.
        val session = vm.session(routeSessionId)
        if (session == null) {
            if (loadAttempted && !state.sessionsLoading) {
                // A finished refresh with no error means the session does not exist for this
                // account, so the page closes; with an error a retry button is shown instead.
                if (state.sessionsError == null) {
                    // 刷新后仍找不到会话：退出此页。
                    LaunchedEffect(routeSessionId) { navController.popBackStack() }
                } else {
                    TextButton(onClick = { vm.refreshSessions() }) { Text("重试") }
                }
            }
        } else {
            // Callbacks in order: back, start an audio call, start a video call, open an order,
            // open the order list; each started call gets a fresh callId from orderCallRoute.
            DmChatScreen(
                session,
                { navController.popBackStack() },
                { navController.navigate(orderCallRoute(session, "audio")) },
                { navController.navigate(orderCallRoute(session, "video")) },
                onOpenOrder,
                { navController.navigate("orders") },
                vm,
            )
        }
    }

    composable("add_friend") {
        AddFriendScreen({ navController.popBackStack() })
    }
    composable("friend_requests/{fromUserId}", arguments = listOf(navArgument("fromUserId") { type = NavType.LongType })) { entry ->
        val fromUserId = entry.arguments?.getLong("fromUserId") ?: 0L
        IncomingFriendRequestsScreen(fromUserId, { navController.popBackStack() })
    }
    composable("friend_share/{token}", arguments = listOf(navArgument("token") { type = NavType.StringType })) { entry ->
        val token = Uri.decode(entry.arguments?.getString("token").orEmpty())
        FriendShareScreen(token, { navController.popBackStack() })
    }
    // Only mode and peerName are path segments; the ids are optional nullable query strings and
    // role defaults to "caller".
    composable("call/{mode}/{peerName}?sessionId={sessionId}&orderId={orderId}&callId={callId}&role={role}",
        arguments = listOf(
            navArgument("mode") { type = NavType.StringType },
            navArgument("peerName") { type = NavType.StringType },
            navArgument("sessionId") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("orderId") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("callId") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("role") { type = NavType.StringType; nullable = true; defaultValue = "caller" },
        )) { entry ->
        val mode = if (entry.arguments?.getString("mode") == "video") CallMode.Video else CallMode.Audio
        val role = if (entry.arguments?.getString("role") == "callee") CallRole.CALLEE else CallRole.CALLER
        val peerName = Uri.decode(entry.arguments?.getString("peerName").orEmpty()).ifBlank { "对方" }
        val sessionId = entry.arguments?.getString("sessionId")?.takeUnless { it.isBlank() }
        val callId = entry.arguments?.getString("callId")?.takeUnless { it.isBlank() }
        // Example: "42" gives 42, while "0", "-3" or "abc" all become null, meaning the call has
        // no order.
        val orderId = entry.arguments?.getString("orderId")?.toLongOrNull()?.takeIf { it > 0L }
        val vm = rememberChatViewModel()
        val state by vm.uiState.collectAsStateWithLifecycle()
        var boundAccount by remember(entry) { mutableStateOf(state.accountSession) }
        LaunchedEffect(state.accountSession, state.accountObserved) {
            if (!state.accountObserved) return@LaunchedEffect
            val account = state.accountSession
            // Unlike the dm route, an entry bound to no account adopts the first account observed;
            // a null account or a different one after binding pops the call.
            if (boundAccount == null && account != null) {
                boundAccount = account
            } else if (account == null || account != boundAccount) {
                navController.popBackStack()
            }
        }
        // 账号已登出或已切换时不继续原账号的通话。
        if (state.accountObserved && (state.accountSession == null || state.accountSession != boundAccount)) {
            return@composable
        }
        // An order-call context needs both a session id and a call id; the order id may still be
        // null.
        val context = if (sessionId != null && callId != null) OrderCallContext(sessionId, orderId, callId, mode) else null
        val incoming = if (role == CallRole.CALLEE && callId != null) {
            // For a callee, the invite is rebuilt from the route, with an empty session id when
            // none was passed and the mode in the uppercase form the invite used.
            ImCallIncoming(callId, orderId, sessionId ?: "", if (mode == CallMode.Video) "VIDEO" else "AUDIO")
        } else {
            null
        }
        CallOverlay(
            mode = mode,
            peerName = peerName,
            onHangup = { navController.popBackStack() },
            role = role,
            orderCall = context,
            incoming = incoming,
            captureAdapter = remember(orderId) { orderId?.let { CameraMicOrderCallCapture() } },
            account = boundAccount?.let(::RequestAccount),
        )
    }
}
