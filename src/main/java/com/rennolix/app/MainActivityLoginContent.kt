package com.rennolix.app

import androidx.compose.runtime.Composable
import com.rennolix.app.feature.login.LoginScreen

// Login content; receives the callback to run after a successful login.
val MainActivityLoginContent: @Composable (onSuccess: () -> Unit) -> Unit = { onSuccess ->
    LoginScreen(onLoginSuccess = onSuccess)
}
