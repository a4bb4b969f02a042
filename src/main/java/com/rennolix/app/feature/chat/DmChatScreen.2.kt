package com.rennolix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.rennolix.app.core.designsystem.card

// Loads a chat photo URL and shows the image without caching it; offers a retry
// button when the URL cannot be obtained or the image fails to load.
@Composable
private fun DmPhoto(messageId: Long, obtainUrl: suspend () -> String?) {
    val context = LocalContext.current
    // Keyed on messageId so a different message starts from fresh state rather than inheriting the
    // old URL or failure.
    val attempt = remember(messageId) { mutableStateOf(0) }
    val url = remember(messageId) { mutableStateOf<String?>(null) }
    val failed = remember(messageId) { mutableStateOf(false) }
    // Keying on attempt reruns the fetch whenever the retry button bumps it, and a new messageId
    // restarts it as well.
    LaunchedEffect(messageId, attempt.value) {
        // Cleared first so a retry swaps the button back to the image slot while the fetch runs.
        failed.value = false
        url.value = obtainUrl()
        failed.value = url.value == null
    }
    if (failed.value) {
        TextButton(onClick = { attempt.value += 1 }) { Text("媒体获取失败，点此重试") }
    } else {
        AsyncImage(
            model =
                url.value?.let {
                    // The model stays null until a URL arrives.
                    ImageRequest.Builder(context)
                        .data(it)
                        .diskCachePolicy(CachePolicy.DISABLED)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .build()
                },
            contentDescription = "聊天图片",
            onError = { failed.value = true },
            modifier =
                Modifier.size(176.dp, 128.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(card)
        )
    }
}
