/*
 * Shows the brand splash and holds entry behind a one-time privacy consent. On first composition a
 * launched effect reads the consent flag from PrivacyStore. If consent is missing it raises the
 * dialog; otherwise it routes at once through onEnter, passing whether TokenStore holds a token.
 * The agree button stores consent in a coroutine, then closes the dialog and routes the same way,
 * while decline passes control to onDeclined.
 */
package com.rennolix.app.feature.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rennolix.app.R
import com.rennolix.app.core.data.PrivacyStore
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.designsystem.RennolixBrandMark
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Paper
import com.rennolix.app.core.designsystem.Spacing

import kotlinx.coroutines.launch

/**
 * 启动页：
 *   ① 尚未同意隐私政策时展示确认弹窗；② 不同意 → onDeclined；同意 → 标记已同意并进入；
 *   ③ 已同意 → 按 token 状态路由，不再展示政策。
 */
@Composable
fun SplashScreen(
    tokenStore: TokenStore,
    privacyStore: PrivacyStore,
    onEnter: (loggedIn: Boolean) -> Unit,
    onDeclined: () -> Unit,
) {
    // Starts false so the dialog is not drawn before the consent check runs; only the effect or
    // the agree handler changes it.
    var showPrivacyDialog by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the check runs once when this enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        if (!privacyStore.agreedNow()) {
            showPrivacyDialog = true
        } else {
            // With consent already given the dialog is skipped entirely; onEnter receives true
            // when a token exists and false otherwise.
            onEnter(tokenStore.hasTokenNow())
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Paper),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            RennolixBrandMark(Modifier, 64.dp, 32, 13)
            Spacer(Modifier.height(Spacing.S))
            Text(stringResource(R.string.slogan), color = Ink2, style = MaterialTheme.typography.bodyMedium)
        }
    }

    // onDismissRequest is empty, so tapping outside the dialog does not close it.
    if (showPrivacyDialog) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text(stringResource(R.string.privacy_title)) },
            text = { Text(stringResource(R.string.privacy_body)) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Consent is written before routing, so it is already stored when onEnter
                        // fires.
                        privacyStore.setAgreed(true)
                        showPrivacyDialog = false
                        onEnter(tokenStore.hasTokenNow())
                    }
                }) { Text(stringResource(R.string.privacy_agree)) }
            },
            dismissButton = {
                TextButton(onClick = onDeclined) { Text(stringResource(R.string.privacy_decline)) }
            },
        )
    }
}
