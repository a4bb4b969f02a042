/*
 * Draws one feed row by index, picking between a project card and an editorial card. Link opening
 * falls back to a snackbar shown in the given coroutine scope.
 */
package com.rennolix.app.feature.industry

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Row content of the industry feed: project items get a project card, everything else an editorial card.
internal class IndustryFeedItemContent(
    private val items: List<IndustryItem>,
    private val enterpriseOnly: Boolean,
    private val selectedSection: String,
    private val onItem: (String) -> Unit,
    private val catalogState: MutableState<IndustryCatalog?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        // A PROJECT item outside enterprise mode and outside the PROJECT section falls through to
        // the editorial card.
        if (item.section == "PROJECT" && (enterpriseOnly || selectedSection == "PROJECT")) {
            // The topic label stays null until the catalog loads; a null URI passes no open-link
            // action.
            IndustryProjectCard(item, item.topic?.let { catalogState.value?.label(it) }, industryUri(item.sourceUrl)?.let { uri: Uri ->
                {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: ActivityNotFoundException) {
                        // showSnackbar suspends, so it runs in a launched coroutine rather than in
                        // this callback.
                        scope.launch { snackbar.showSnackbar("No app can open this link") }
                    }
                }
            }, RowClickFirst(onItem, item))
        } else {
            // The fourth argument is false only for COOPERATION items.
            IndustryEditorialCard(item, catalogState.value, false, item.section != "COOPERATION", RowClickSecond(onItem, item))
        }
    }
}
