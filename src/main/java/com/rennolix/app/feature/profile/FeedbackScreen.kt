/*
 * Shows a feedback page that combines a group-contact card with a feedback form, taking all
 * visible text from the SupportCard that SupportGuideViewModel exposes. FeedbackScreen reads the
 * card and FeedbackViewModel's submitting, notices and submitted flows, and passes typed text plus
 * error strings to submit. FeedbackGroupCard renders the QR code, ID copy row or placeholder, and
 * reports taps back through callbacks. A tapped QR URL is stored in screen state, which opens a
 * viewer dialog. The dialog's save button calls saveImageToGallery, which downloads the image,
 * checks it and writes it to MediaStore off the main thread.
 */
package com.rennolix.app.feature.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CropFree
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.rennolix.app.R
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmIndigoSoft
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.network.SupportCard
import com.rennolix.app.feature.support.SupportGuideViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A single client is created on the first save and then reused by every later saveImageToGallery
 * call.
 */
private val qrDownloadClient by lazy { OkHttpClient() }

/**
 * 问题反馈。表单与微信群文案都从后台下发的 [SupportCard] 读取。
 *
 * 点二维码可查看大图并保存到相册（Android 使用 MediaStore）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackScreen(
    onBack: () -> Unit,
    viewModel: FeedbackViewModel = hiltViewModel(),
    guideModel: SupportGuideViewModel = hiltViewModel(),
) {
    // Every label, hint and message on this screen comes from this card, so the UI recomposes
    // whenever the guide flow emits a new card.
    val guide by guideModel.guide.collectAsStateWithLifecycle()
    val copy = guide.feedbackCopy
    // The submitted collector below is started once per viewModel. Reading the message through
    // this state lets a success snackbar use the newest card text rather than the text captured at
    // launch.
    val successMessage by rememberUpdatedState(copy.successMessage)
    val submitting by viewModel.submitting.collectAsStateWithLifecycle()
    // rememberSaveable keeps drafts across configuration changes. Both fields are cleared only by
    // the submitted collector.
    var content by rememberSaveable { mutableStateOf("") }
    var contact by rememberSaveable { mutableStateOf("") }
    /** 非 null → 弹出二维码大图查看器。 */
    var viewerUrl by remember(guide.qrCodeUrl, guide.groupEnabled) { mutableStateOf<String?>(null) }
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is attached to the content field. The header shortcut in FeedbackGroupCard uses it to
    // move focus there.
    val contentFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // collectLatest cancels a pending showSnackbar when a newer notice arrives, so a newer notice
    // replaces an older one that is still showing.
    LaunchedEffect(viewModel) { viewModel.notices.collectLatest { snackbar.showSnackbar(it) } }
    LaunchedEffect(viewModel) {
        // Each emission means a submit succeeded. The keyboard is hidden and both fields are
        // emptied before the suspending snackbar call, so the form resets at once rather than
        // after the snackbar is dismissed.
        viewModel.submitted.collectLatest {
            keyboard?.hide()
            content = ""
            contact = ""
            snackbar.showSnackbar(successMessage)
        }
    }

    // imePadding shrinks the scaffold above the soft keyboard. With the scrolling column, this
    // keeps the focused field reachable.
    Scaffold(
        modifier = Modifier.imePadding(),
        topBar = {
            TopAppBar(
                title = { Text(copy.pageTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                    titleContentColor = warmInk,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = warmBase,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.l),
            verticalArrangement = Arrangement.spacedBy(Spacing.m),
        ) {
            // The card emits nothing when the group is disabled. showSnackbar suspends and the
            // callbacks are plain lambdas, so copy feedback is launched in the screen's scope.
            FeedbackGroupCard(
                card = guide,
                onOpenQr = { viewerUrl = it },
                onCopied = { message -> scope.launch { snackbar.showSnackbar(message) } },
                onFocusInput = {
                    contentFocus.requestFocus()
                    keyboard?.show()
                },
            )

            // The form card holds its title, description, two fields and the submit button.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .warmCard(RoundedCornerShape(24.dp))
                    .padding(Spacing.l),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    copy.formTitle,
                    style = RennolixType.cardTitle,
                    color = warmInk,
                )
                Text(
                    copy.formDescription,
                    style = RennolixType.caption,
                    color = warmInk2,
                    modifier = Modifier.padding(top = 2.dp),
                )

                // One color set is built here and shared by both fields.
                val fieldColors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = warmInk,
                    unfocusedTextColor = warmInk,
                    cursorColor = warmOrange,
                    focusedBorderColor = warmOrange,
                    unfocusedBorderColor = warmLine,
                )
                // Input that would go past 1000 characters is rejected whole, not cut down. For
                // example, pasting text that would make the content 1200 characters long leaves
                // the field unchanged.
                OutlinedTextField(
                    value = content,
                    onValueChange = { if (it.length <= 1000) content = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(contentFocus).padding(top = Spacing.m),
                    placeholder = { Text(copy.contentHint) },
                    colors = fieldColors,
                    minLines = 4,
                )
                // The same rule applies here with a limit of 64. The contact field may stay empty.
                OutlinedTextField(
                    value = contact,
                    onValueChange = { if (it.length <= 64) contact = it },
                    modifier = Modifier.fillMaxWidth().padding(top = Spacing.s),
                    placeholder = { Text(copy.contactHint) },
                    colors = fieldColors,
                )
                // The button is disabled for blank content, such as "   ", and while a submit is
                // in flight. The localized error strings are passed in so the view model can
                // report failures in the card's wording.
                Button(
                    onClick = { viewModel.submit(content, contact, copy.submitErrorMessage, copy.networkErrorMessage) },
                    enabled = content.isNotBlank() && !submitting,
                    modifier = Modifier.fillMaxWidth().padding(top = Spacing.m),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = warmAction,
                        contentColor = Color.White,
                        disabledContainerColor = warmOrangeSoft,
                        disabledContentColor = warmInk2,
                    ),
                ) { Text(copy.submitLabel) }
            }
        }
    }

    // The dialog shows only while viewerUrl is non-null. viewerUrl is remembered with qrCodeUrl
    // and groupEnabled as keys, so a card update that changes either value closes an open viewer.
    viewerUrl?.let { url ->
        AlertDialog(
            onDismissRequest = { viewerUrl = null },
            title = {
                Text(
                    guide.qrViewerTitle,
                    style = RennolixType.cardTitle,
                    color = warmInk,
                )
            },
            text = {
                AsyncImage(
                    model = url,
                    contentDescription = guide.qrContentDescription,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewerUrl = null
                        scope.launch {
                            // The dialog is closed before this runs. The save lives in the
                            // screen's coroutine scope, not the dialog's, so it can finish after
                            // the dialog is gone and ends only if the whole screen leaves
                            // composition.
                            val saved = saveImageToGallery(context, url)
                            // A false result covers every failure path as well as devices below
                            // Android 10.
                            snackbar.showSnackbar(if (saved) guide.qrSavedMessage else guide.qrSaveErrorMessage)
                        }
                    },
                ) { Text(guide.qrSaveLabel) }
            },
            dismissButton = {
                TextButton(onClick = { viewerUrl = null }) { Text(guide.qrCloseLabel) }
            },
            containerColor = warmBase,
        )
    }
}

/**
 * The card renders the group title, an optional chip and subtitle, then one of two blocks: the QR
 * code, or a placeholder when there is neither a usable QR code nor an ID. An ID row follows
 * independently.
 */
@Composable
fun FeedbackGroupCard(
    card: SupportCard,
    onOpenQr: (String) -> Unit,
    onCopied: (String) -> Unit,
    onFocusInput: (() -> Unit)? = null,
) {
    // If the group is disabled, the function returns before emitting any layout, so callers get no
    // space and no card.
    if (!card.groupEnabled) return

    // A blank URL counts as absent, so the layout falls through to the ID row or the placeholder.
    val qrUrl = card.qrCodeUrl?.takeIf { it.isNotBlank() }
    // Whitespace is trimmed before the emptiness test, so an ID of "  " counts as missing.
    val wechatId = card.wechatId?.trim()?.takeIf { it.isNotEmpty() }
    // The failure flag is remembered with the URL as its key. A new URL gets a fresh load attempt
    // instead of keeping an earlier error.
    var qrLoadFailed by remember(qrUrl) { mutableStateOf(false) }
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .warmCard(RoundedCornerShape(24.dp))
            .padding(Spacing.l),
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                card.title,
                style = RennolixType.cardTitle,
                color = warmInk,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // The header shortcut appears only when the caller passes onFocusInput. Its label
            // reuses the form title.
            onFocusInput?.let {
                TextButton(onClick = it) {
                    Text(card.feedbackCopy.formTitle, color = warmIndigo, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // The chip is skipped when the title already contains the group name. For example, with
        // title "Alpha Group" and group name "Alpha", no chip is shown.
        if (card.groupName.isNotBlank() && !card.title.contains(card.groupName)) {
            Text(
                card.groupName,
                style = RennolixType.caption,
                color = warmIndigo,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .background(warmIndigoSoft, RoundedCornerShape(50))
                    .padding(horizontal = Spacing.s, vertical = Spacing.xs),
            )
        }

        card.subtitle?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = RennolixType.caption, color = warmInk2)
        }

        // Load failure hides the QR block on the next recomposition. The else branch then shows
        // the placeholder only if there is no ID, so a failed QR code plus a valid ID leaves just
        // the ID row.
        if (qrUrl != null && !qrLoadFailed) {
            Column(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(role = Role.Button) { onOpenQr(qrUrl) }
                    .padding(Spacing.s),
                verticalArrangement = Arrangement.spacedBy(Spacing.s),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // onError sets the flag, which removes this image. Later load errors for the same
                // URL therefore do not retry inside this composition.
                AsyncImage(
                    model = qrUrl,
                    contentDescription = card.qrContentDescription,
                    modifier = Modifier.size(132.dp),
                    contentScale = ContentScale.Fit,
                    onError = { qrLoadFailed = true },
                )
                Text(card.qrOpenLabel, style = RennolixType.micro, color = warmIndigo)
            }
        } else if (wechatId == null) {
            // This placeholder appears when neither a loadable QR code nor an ID exists.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(warmIndigoSoft, RoundedCornerShape(16.dp))
                    .padding(Spacing.m),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s),
            ) {
                Box(
                    modifier = Modifier.size(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Outlined.CropFree,
                        contentDescription = null,
                        tint = warmIndigo,
                    )
                }
                Text(
                    card.placeholderText,
                    style = RennolixType.caption,
                    color = warmInk2,
                )
            }
        }

        // This row is independent of the QR branch and can appear together with a QR image.
        if (wechatId != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(warmOrangeSoft, RoundedCornerShape(16.dp))
                    .padding(start = Spacing.m, end = Spacing.s),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s),
            ) {
                Text(
                    wechatId,
                    style = RennolixType.body,
                    color = warmInk,
                    modifier = Modifier.weight(1f),
                )
                TextButton(
                    onClick = {
                        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return@TextButton
                        clipboard.setPrimaryClip(ClipData.newPlainText(card.groupName, wechatId))
                        onCopied(card.copySuccessMessage)
                    },
                ) {
                    Text(card.copyButtonLabel, color = warmIndigo, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * This is 5 × 1024 × 1024 = 5,242,880 bytes, the largest body that will be saved.
 */
private const val MAX_QR_IMAGE_BYTES = 5L * 1024 * 1024

/** 下载二维码图片并写入相册；Android 10 以下直接返回 false。 */
private suspend fun saveImageToGallery(context: Context, url: String): Boolean = withContext(Dispatchers.IO) {
    // RELATIVE_PATH and IS_PENDING are MediaStore columns added in API 29, which is why older
    // devices return early.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@withContext false
    // Every check, require and I/O error below becomes a failed Result, so the function reports
    // success only when the whole chain completes.
    runCatching {
        // execute blocks, which is acceptable because this runs on Dispatchers.IO. use closes the
        // response on every path.
        qrDownloadClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful)
            // A missing body or Content-Type header throws, which makes the save report failure.
            val body = requireNotNull(response.body)
            val contentType = requireNotNull(body.contentType())
            check(contentType.type == "image")
            // The subtype becomes the file extension. "jpeg" maps to "jpg" and "png" stays "png",
            // while a subtype such as "svg+xml" fails the lowercase-alphanumeric check and aborts
            // the save.
            val extension = contentType.subtype
                .let { if (it == "jpeg") "jpg" else it }
                .also { check(it.matches(Regex("[a-z0-9]+"))) }
            // The size is checked before anything is written to MediaStore.
            val source = body.source()
            // request(n) returns true only if at least n bytes can be buffered. Asking for one
            // more than the limit makes a body of exactly 5,242,880 bytes pass and one of
            // 5,242,881 bytes fail. When the check passes, the whole body is already buffered.
            check(!source.request(MAX_QR_IMAGE_BYTES + 1))
            // The display name carries the current time in milliseconds, so repeated saves get
            // distinct names.
            val values = ContentValues().apply {
                put(
                    MediaStore.Images.Media.DISPLAY_NAME,
                    "youban-wechat-group-${System.currentTimeMillis()}.$extension",
                )
                // The MIME type is rebuilt from the checked type and subtype, so it matches the
                // extension chosen above.
                put(
                    MediaStore.Images.Media.MIME_TYPE,
                    "${contentType.type}/${contentType.subtype}",
                )
                // The file goes into a Pictures subfolder named after the app.
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "Pictures/${context.getString(R.string.app_name)}",
                )
                // While pending, the new entry is hidden from other apps until the bytes are
                // written and the flag is cleared.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            // A null URI from insert throws before any stream is opened, so no cleanup is needed
            // on this path.
            val uri = requireNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))
            try {
                // The body was fully buffered by the size check, so readByteArray returns at most
                // the limit.
                requireNotNull(resolver.openOutputStream(uri)).use { it.write(source.readByteArray()) }
                // Clearing IS_PENDING publishes the finished image to the gallery.
                val complete = ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }
                resolver.update(uri, complete, null, null)
            } catch (error: Exception) {
                // On any write or update failure, the half-created entry is removed and the error
                // is rethrown. runCatching then reports false, and no empty pending row is left
                // behind.
                resolver.delete(uri, null, null)
                throw error
            }
        }
    }.isSuccess
}
