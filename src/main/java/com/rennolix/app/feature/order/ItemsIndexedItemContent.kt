/*
 * Draws one entry of a lazy list of pending photo URIs: an 84dp cropped thumbnail above a button.
 * The button's click handler is built from that URI, the uploaded map and the shared photos state.
 * The button is disabled while busy is true.
 */
package com.rennolix.app.feature.order

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

class ItemsIndexedItemContent(
    private val items: List<Uri>,
    private val busy: Boolean,
    private val uploaded: Map<Uri, Any>,
    private val photos: MutableState<List<Uri>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val uri = items[index]
        Column {
            AsyncImage(
                model = uri,
                contentDescription = "待上传照片 ${index + 1}",
                modifier = Modifier.size(84.dp),
                contentScale = ContentScale.Crop,
            )
            // remember rebuilds the handler only when uri or uploaded changes; a new photos state
            // alone keeps the earlier handler.
            TextButton(
                onClick = remember(uri, uploaded) { UploadPhotoClick(uri, uploaded, photos) },
                enabled = !busy,
            ) {
                EvidencePhotoButtonLabel()
            }
        }
    }
}
