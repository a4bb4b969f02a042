package com.rennolix.app.feature.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.safeBottomBar
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.feature.compliance.NoCrimeCommitmentCard

/** 发布页：选分类 → 填信息。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublishListingScreen(
    model: PublishListingViewModel = hiltViewModel(),
    onDone: () -> Unit,
    // 未实名时跳转实名页
    onOpenRealname: () -> Unit = {},
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions so queued snackbars are not lost.
    val snackbarHostState = remember { SnackbarHostState() }

    // 键盘（ime）显示时隐藏底部发布按钮；ime 高度 > 0 即视为键盘可见。
    val density = LocalDensity.current
    // This is re-read on every recomposition, so the bottom bar hides and returns as the keyboard
    // opens and closes.
    val imeVisible = WindowInsets.ime.getBottom(density) > 0

    // 提示信息用 snackbar 显示
    LaunchedEffect(Unit) {
        // showSnackbar suspends until the snackbar is dismissed, so messages are shown one at a
        // time in the order they arrive.
        model.events.collect { message ->
            snackbarHostState.showSnackbar(message)
        }
    }

    // These are keyed on Unit, so each collector starts once and keeps running while the screen is
    // in composition. Recomposition does not restart it.
    LaunchedEffect(Unit) { model.done.collect { onDone() } }
    // 未实名：跳实名页
    LaunchedEffect(Unit) { model.openRealname.collect { onOpenRealname() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("发布转让") },
                navigationIcon = {
                    // 第 1 步用返回键离开页面；其余步骤点返回回到上一步
                    IconButton(onClick = if (uiState.step == 1) onDone else model::onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
                    }
                },
                // 暖色 token
                colors = TopAppBarDefaults.topAppBarColors(containerColor = warmBase),
            )
        },
        // 发布主按钮吸底；仅信息填写步、未显示承诺且键盘收起时展示
        bottomBar = {
            if (uiState.step == 2 &&
                !uiState.showCommitment && !imeVisible
            ) {
                Column(
                    // 吸底区适配底部安全区（safeBottomBar）
                    modifier = Modifier.fillMaxWidth().background(warmCard).safeBottomBar(),
                ) {
                    HorizontalDivider(color = warmLine)
                    // The button is disabled while submitting or while the cover uploads, so
                    // submit cannot fire twice or before the cover is ready.
                    Button(
                        onClick = model::submit,
                        // 暖金实心主按钮
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Spacing.l, vertical = Spacing.s)
                            .heightIn(min = 48.dp),
                        enabled = !uiState.submitting && !uiState.coverUploading,
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = warmAction,
                            contentColor = warmCard,
                        ),
                    ) {
                        // The upload check comes first, so when both flags are set the button
                        // shows the upload label rather than the bare spinner.
                        if (uiState.coverUploading) {
                            CircularProgressIndicator(
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(18.dp),
                            )
                            Spacer(Modifier.width(Spacing.s))
                            Text("封面上传中…")
                        } else if (uiState.submitting) {
                            CircularProgressIndicator(
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(18.dp),
                            )
                        } else {
                            Text("发布转让")
                        }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        // 表单页画布用暖色 token warmBase
        containerColor = warmBase,
    ) { padding ->
        // 合规承诺确认：替换整个流程
        if (uiState.showCommitment) {
            NoCrimeCommitmentCard(
                commitmentText = uiState.commitmentText,
                checked = uiState.commitmentChecked,
                onCheckedChange = model::onCommitmentChecked,
                submitting = uiState.committing,
                onConfirm = model::onCommitmentConfirmed,
                modifier = Modifier
                    .padding(padding)
                    .padding(Spacing.l),
            )
            // The commitment card replaces the whole form, and the bottom bar also checks
            // showCommitment, so neither the progress bar, the steps nor the publish button appear
            // until the commitment is confirmed.
            return@Scaffold
        }

        // consumeWindowInsets(padding) must come before imePadding(). Otherwise the keyboard inset
        // would be added on top of the Scaffold's bottom padding that was already applied, leaving
        // an extra gap above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding(),
        ) {
            PublishProgress(step = uiState.step, modifier = Modifier.padding(horizontal = Spacing.l))

            // 仅在分类尚未加载时显示整屏加载
            if (uiState.loading && uiState.categories.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // Only the step content is skipped; PublishProgress above stays visible. A reload
                // that happens after categories exist keeps the current step on screen.
                return@Column
            }

            // Any step value other than 1 renders InfoStep.
            when (uiState.step) {
                1 ->
                    CategoryStep(
                        state = uiState,
                        onSelect = model::onCategorySelected,
                        onBack = model::onBack,
                        modifier = Modifier.weight(1f),
                    )
                else ->
                    InfoStep(state = uiState, model = model, modifier = Modifier.weight(1f))
            }
        }
    }
}
