/*
 * Draws the profile screen and the account ID editor route from the UI state that ProfileViewModel
 * exposes, and sends user actions back to the model as callbacks. Each route collects the same
 * state flow. It shows any pending notice in a snackbar and then calls consumeNotice, so a notice
 * appears once and the next one can start. ProfileBody stays stateless apart from the list scroll
 * state and a coroutine scope. It lays out a fixed sequence of list items, and the remaining
 * composables are shared card, group and row building blocks for those items.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.AccountAvatar
import com.rennolix.app.core.designsystem.SkeletonBlock
import com.rennolix.app.core.designsystem.WarmGradient
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmInk3
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.network.resolveAvatarUrl

/**
 * Wires the model to ProfileBody. Logout is wrapped so the model receives onLoggedOut and decides
 * when to call it. Retry maps to refreshProfile. The nullable callbacks pass through unchanged, so
 * null stays null all the way down.
 */
@Composable
fun ProfileScreen(
    model: ProfileViewModel = rememberProfileViewModel(),
    onOpenProfile: () -> Unit,
    onOpenNote: (MineNote) -> Unit,
    onBack: () -> Unit,
    onOpenRealname: () -> Unit,
    onOpenFeedback: () -> Unit = {},
    onLoggedOut: () -> Unit,
    onOpenAppUpdate: (() -> Unit)? = null,
    onOpenFriendPrivacy: (() -> Unit)? = null,
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and reads
    // the current value again when it resumes.
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the notice, so each new notice restarts the effect. showSnackbar suspends until the
    // snackbar is dismissed or times out, and only then is the notice consumed. If the notice
    // changes mid-show, this coroutine is cancelled before consuming. When consumeNotice sets the
    // notice to null, the effect restarts and returns early.
    LaunchedEffect(state.notice) {
        val notice = state.notice ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(notice)
        model.consumeNotice()
    }

    // The SnackbarHost is declared after the body inside the Box, so it draws on top of the list,
    // pinned to the bottom edge.
    Box(modifier = Modifier.fillMaxSize().background(warmBase)) {
        ProfileBody(
            state = state,
            onOpenProfile = onOpenProfile,
            onOpenNote = onOpenNote,
            onBack = onBack,
            onOpenRealname = onOpenRealname,
            onOpenFeedback = onOpenFeedback,
            onLogout = { model.logout(onLoggedOut) },
            onRetry = model::refreshProfile,
            onOpenAppUpdate = onOpenAppUpdate,
            onOpenFriendPrivacy = onOpenFriendPrivacy,
        )

        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Hosts RennolixIdEditor with the same state and notice handling as ProfileScreen. First set and
 * confirmed change both call saveRennolixId with the same value and onBack. They differ only in the
 * boolean second argument: false for a first set, true for a confirmed change.
 */
@Composable
fun RennolixIdEditRoute(onBack: () -> Unit, model: ProfileViewModel = rememberProfileViewModel()) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    LaunchedEffect(state.notice) {
        val notice = state.notice ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(notice)
        model.consumeNotice()
    }

    Box(modifier = Modifier.fillMaxSize().background(warmBase)) {
        RennolixIdEditor(
            currentId = state.rennolixId,
            hint = state.rennolixIdHint,
            canChange = state.rennolixIdCanChange,
            saving = state.savingRennolixId,
            onBack = onBack,
            onFirstSet = { value -> model.saveRennolixId(value, false, onBack) },
            onConfirmChange = { value -> model.saveRennolixId(value, true, onBack) },
        )

        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Holds no model, only the state and callbacks, so any UiState can be rendered directly. Each
 * scaffold slot receives only the callbacks it needs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProfileBody(
    state: ProfileViewModel.UiState,
    onOpenProfile: () -> Unit,
    onOpenNote: (MineNote) -> Unit,
    onBack: () -> Unit,
    onOpenRealname: () -> Unit,
    onOpenFeedback: () -> Unit,
    onLogout: () -> Unit,
    onRetry: () -> Unit = {},
    onOpenAppUpdate: (() -> Unit)? = null,
    onOpenFriendPrivacy: (() -> Unit)? = null,
) {
    // The same listState drives the LazyColumn and is handed, along with the scope, to the top bar
    // actions. This lets those actions launch coroutines against the list that is on screen.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { ProfileTopBarTitle() },
                navigationIcon = { ProfileBodyBackIcon(onBack) },
                actions = { ProfileTopBarScrollAction(scope, listState) },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = warmBase),
            )
        },
        containerColor = warmBase,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are added without keys in a fixed order, so each one is identified by its
            // index. Inserting or reordering items shifts the positions that any saved scroll
            // state refers to.
            item { ProfileCardItem(state = state, onOpenProfile = onOpenProfile, onRetry = onRetry) }
            item { ProfileListItem6() }
            item { ProfileAccountGroupItem(onOpenRealname = onOpenRealname, onOpenNote = onOpenNote) }
            item { ProfileListItem7() }
            item { ProfileBodyNotesItem(onOpenNote = onOpenNote, onOpenFeedback = onOpenFeedback) }
            item { ProfileListItem8() }
            // The settings item receives the nullable privacy and update callbacks as they are,
            // alongside the wrapped logout.
            item {
                ProfileAccountItem(
                    onOpenFriendPrivacy = onOpenFriendPrivacy,
                    onOpenAppUpdate = onOpenAppUpdate,
                    onLogout = onLogout,
                )
            }
        }
    }
}

/**
 * A clickable header card with the avatar, name, account line and verification badge. It shows
 * skeleton placeholders until profile data is available.
 */
@Composable
internal fun ProfileCard(state: ProfileViewModel.UiState, onClick: () -> Unit) {
    val cardShape = RoundedCornerShape(22.dp)
    // Treated as loaded if either condition holds. For example, profileReady false with nickname
    // "Ann" gives true, showing text. profileReady false with a blank nickname gives false,
    // showing skeletons and no badge.
    val loaded = state.profileReady || state.nickname.isNotBlank()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(WarmGradient.hero)
            .border(1.dp, warmLine, cardShape)
            .clickable(
                onClickLabel = "编辑资料",
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 14.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar is drawn even before loading. Its URL always goes through resolveAvatarUrl,
        // and the nickname is passed alongside it.
        AccountAvatar(
            model = resolveAvatarUrl(state.avatarUrl),
            name = state.nickname,
            modifier = Modifier.size(54.dp),
            shape = RoundedCornerShape(16.dp),
        )
        // weight(1f) lets the text column take all width left between the fixed 54dp avatar and
        // the edit chip. This lets the ellipsis rules below trim long text.
        Column(modifier = Modifier.weight(1f)) {
            if (!loaded) {
                // The two skeleton bars roughly match the heights of the nickname and account
                // lines, so the layout moves little when the data arrives.
                SkeletonBlock(
                    modifier = Modifier.width(120.dp).height(17.dp),
                    shape = RoundedCornerShape(6.dp),
                )
                Spacer(Modifier.height(6.dp))
                SkeletonBlock(
                    modifier = Modifier.width(150.dp).height(11.dp),
                    shape = RoundedCornerShape(5.dp),
                )
            } else {
                // Reached when the profile is ready but the nickname is blank; the placeholder
                // text is then shown instead of an empty line.
                Text(
                    text = state.nickname.ifBlank { "未设置昵称" },
                    color = warmInk,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null or blank rennolixId falls back to the unset label. For example, "ab12"
                // renders as the prefix followed by "ab12", while "" or null renders the unset
                // text.
                Text(
                    text = state.rennolixId?.takeIf { it.isNotBlank() }?.let { "账号：$it" } ?: "账号：未设置",
                    modifier = Modifier.padding(top = 2.dp),
                    color = warmInk2,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The badge is shown only after loading. Only the exact string "VERIFIED" counts as
            // verified; null, any other status or different casing falls into the unverified
            // orange style.
            if (loaded) {
                val verified = state.realnameStatus == "VERIFIED"
                Text(
                    text = if (verified) "已实名" else "未认证",
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .background(if (verified) Color(0xFFEAF6EF) else warmOrangeSoft, RoundedCornerShape(50))
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    color = if (verified) Color(0xFF286446) else warmAction,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
        // The chip is plain text with no click of its own. A tap anywhere on the card reaches the
        // row's clickable, whose accessibility click label repeats this text.
        Text(
            text = "编辑资料",
            modifier = Modifier
                .background(warmOrangeSoft, RoundedCornerShape(50))
                .padding(horizontal = 9.dp, vertical = 7.dp),
            color = warmAction,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Marks the text as a heading in semantics, so screen readers can jump between section labels.
 */
@Composable
internal fun SectionLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 2.dp).semantics { heading() },
        color = warmInk,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Stacks the given content vertically inside one full-width card surface with 20dp corners. Rows
 * placed in it share the card background and need no styling of their own.
 */
@Composable
internal fun ProfileGroup(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .warmCard(shape = RoundedCornerShape(20.dp)),
    ) {
        content()
    }
}

/**
 * A full-width tappable row made of an optional icon tile, a title, an optional subtitle and a
 * trailing chevron. The padding is applied after clickable, so the touch ripple covers the padded
 * area.
 */
@Composable
internal fun ProfileRow(
    title: String,
    subtitle: String?,
    onClick: () -> Unit,
    icon: ImageVector? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val rowIcon = icon
        // The tinted icon tile is drawn only when an icon is given. Without one, the title starts
        // at the row's left padding.
        if (rowIcon != null) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(warmOrangeSoft),
                contentAlignment = Alignment.Center,
            ) {
                // contentDescription is null, so the icon is decorative and the title text alone
                // describes the row to accessibility services.
                Icon(
                    imageVector = rowIcon,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = warmOrange,
                )
            }
        }
        // weight(1f) pushes the chevron to the right edge and limits the title and subtitle to the
        // remaining width before they are ellipsized.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = warmInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // isNullOrBlank carries a contract that smart-casts subtitle to a non-null String
            // inside this branch. A null, empty or whitespace-only subtitle adds no line, so the
            // row's height shrinks.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    color = warmInk3,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The chevron is a text glyph, not an icon, so it inherits text scaling from the font
        // size.
        Text(text = "›", color = warmInk3, fontSize = 14.sp)
    }
}
