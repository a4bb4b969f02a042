/*
 * Picks the label text for a row button based on whether the form already holds a cover.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CoverButtonLabel(
    form: ActivityPublicationForm,
) {
    // A null coverUri gives the first label, and any non-null URI gives the second.
    Text(
        if (form.coverUri == null) "选择活动海报"
        else "更换海报",
    )
}
