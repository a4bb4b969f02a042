package com.rennolix.app.feature.order

import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Click on a picked evidence photo's button: takes the photo out of the form. A key already
 * uploaded for it may stay in [uploaded] (the caller keys the remembered handler on it); that key
 * is not sent, because the form submits only the keys of the photos still listed.
 */
internal class UploadPhotoClick(
    private val uri: Uri,
    uploaded: Map<Uri, Any>,
    private val photos: MutableState<List<Uri>>,
) : () -> Unit {
    override fun invoke() {
        photos.value = photos.value - uri
    }
}
