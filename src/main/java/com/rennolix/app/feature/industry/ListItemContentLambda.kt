/*
 * Item content for a lazy list of label and value pairs: with the scope as receiver, it reads the
 * pair at index and shows it through IndustryFact, with a null value shown as an empty string.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.Composable

private class ListItemContentLambda(
    private val items: List<Pair<String, String?>>,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        p1: androidx.compose.foundation.lazy.LazyItemScope,
        index: Int,
    ): Unit {
        with(p1) {
            Content(index = index,)
        }
    }

    @Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Content(index: Int): Unit {
        val (s, s1) = items[index]
        IndustryFact(s, s1 ?: "")
    }
}
