/*
 * Flips an item's follow state through the API. Once the checked request passes, it updates the
 * local row and posts a notice, then clears the busy flag.
 */
package com.rennolix.app.feature.industry

internal suspend fun followIndustry(
    model: IndustryViewModel,
    setBusy: (Boolean) -> Unit,
    setNotice: (String) -> Unit,
    item: IndustryItem,
    setRow: (IndustryItem) -> Unit,
    id: String,
) {
    // Errors from the request are reported through the notice setter.
    attempt({ setNotice(it) }) {
        val next = !item.following
        model.api.follow(id, mapOf("following" to next)).checked()
        setRow(item.copy(following = next))
        setNotice(if (next) "已关注" else "已取消关注")
    }
    setBusy(false)
}
