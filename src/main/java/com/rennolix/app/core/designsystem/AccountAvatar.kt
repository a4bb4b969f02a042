/*
 * Draws a clipped, tinted avatar box that shows a single fallback character taken from the name
 * and layers an asynchronously loaded image over it when a model is given; the image's load
 * callbacks flip the loaded flag that decides whether the fallback text stays.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import coil.compose.AsyncImage

@Composable
fun AccountAvatar(
    model: Any?,
    name: String,
    modifier: Modifier,
    shape: Shape = CircleShape,
    description: String = "头像",
) {
    // Shows the initial until the image has loaded; reset when the model changes.
    var loaded by remember(model) { mutableStateOf(false) }
    Box(
        modifier.clip(shape).background(warmIndigoSoft).semantics {
            // The box carries the accessibility label, so the inner image uses a null description
            // and is not announced twice.
            contentDescription = description
        },
        contentAlignment = Alignment.Center,
    ) {
        if (!loaded) {
            // The first character of the trimmed name is used, e.g. "  Ana" gives "A"; an empty or
            // all-blank name falls back to the fixed character.
            Text(
                name.trim().firstOrNull()?.toString() ?: "我",
                color = warmIndigo,
                style = RennolixType.pageTitle,
            )
        }
        // A null model requests no image, so the fallback stays.
        if (model != null) {
            AsyncImage(
                model = model,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                onSuccess = { loaded = true },
                onError = { loaded = false },
                contentScale = ContentScale.Crop,
            )
        }
    }
}
