/*
 * Resolves the ViewModelStoreOwner for the current composition by walking the Context wrapper
 * chain to the first Context that is itself an owner. The LocalViewModelStoreOwner composition
 * local is used only when that search finds nothing.
 */
package com.rennolix.app.core

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

/**
 * 获取与宿主 Activity 绑定的 ViewModelStoreOwner，找不到时回退到 LocalViewModelStoreOwner。
 */
@Composable
fun activityViewModelStoreOwner(): ViewModelStoreOwner {
    val context: Context = LocalContext.current
    // checkNotNull turns a missing fallback owner into an immediate exception instead of returning
    // null.
    return context.findViewModelStoreOwner()
        ?: checkNotNull(LocalViewModelStoreOwner.current)
}

fun Context.findViewModelStoreOwner(): ViewModelStoreOwner? {
    var c: Context = this
    // Unwraps ContextWrapper layers one baseContext at a time; reaching a non-wrapper that is not
    // an owner ends the search with null.
    while (c !is ViewModelStoreOwner) {
        if (c !is ContextWrapper) return null
        c = c.baseContext
    }
    return c
}
