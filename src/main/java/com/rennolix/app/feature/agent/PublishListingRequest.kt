/*
 * Turns a publish draft and a category tree into a listing-creation request, or null when the
 * draft is incomplete or no leaf category exists. listingRequest picks a leaf category through
 * resolveCategory, which searches the tree after flattenCategories. It then takes acceptance items
 * from the draft or from that category's template. The description joins the draft text with a
 * scene line made of the time, the address and the labelled fields from formatSceneDescription.
 * Before any of this text goes into the description, sanitizeLocationText strips phrases that
 * refer to the user's current position.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AcceptanceItem
import com.rennolix.app.core.network.Category
import com.rennolix.app.core.network.ListingCreateRequest

/**
 * Pre-order, depth-first: each category comes before its descendants, so A with child B and
 * sibling C gives [A, B, C].
 */
fun flattenCategories(categories: List<Category>): List<Category> {
    val result = mutableListOf<Category>()
    categories.forEach { category ->
        result.addAll(listOf(category) + flattenCategories(category.children))
    }
    return result
}

fun resolveCategory(type: String, categories: List<Category>): Category? {
    val leaves = flattenCategories(categories).filter { it.children.isEmpty() }
    if (leaves.isEmpty()) return null
    val target = type.trim()
    // Tries an exact name match first, then containment either way, then the fixed fallback name,
    // then the first leaf; a blank type always falls to the first leaf, since every name contains
    // the empty string.
    return leaves.firstOrNull { it.name == target }
        ?: leaves.firstOrNull { it.name.contains(target) || target.contains(it.name) }
        ?: leaves.firstOrNull { it.name == "其他任务" }
        ?: leaves.first()
}

fun listingRequest(draft: PublishDraft, categories: List<Category>, coverUrl: String? = null): ListingCreateRequest? {
    val budgetCents = draft.budgetCents
    // Both a budget and a complete draft are required; otherwise no request is built.
    if (budgetCents == null || !draft.isComplete) return null
    val category = resolveCategory(draft.serviceType, categories) ?: return null

    val acceptanceItems: List<AcceptanceItem>
    val templateId: Long?

    if (draft.acceptanceItems.isNotEmpty()) {
        // Draft items are numbered from 1 in list order, and no template id is sent with them.
        acceptanceItems = settleAcceptanceItems(draft.acceptanceItems)
            .mapIndexed { index, text ->
                AcceptanceItem(seq = index + 1, itemType = "RESULT", content = text)
            }
        templateId = null
    } else {
        val template = category.template
        // Template items are used unless they are missing or empty, in which case one default
        // RESULT item with seq 1 is used; the template id is still sent when a template exists.
        acceptanceItems = template?.acceptanceItems
            ?.takeIf { it.isNotEmpty() }
            ?: listOf(AcceptanceItem(seq = 1, itemType = "RESULT", content = "按约定完成"))
        templateId = template?.templateId
    }

    // With time text "T", a blank address and scene fields "S", this gives "T · S"; blank parts
    // never leave stray separators.
    val scene = listOf(
        listOfNotNull(
            draft.time.text,
            sanitizeLocationText(draft.address),
        ).filter { it.isNotBlank() }.joinToString(" · "),
        formatSceneDescription(draft),
    ).filter { it.isNotBlank() }.joinToString(" · ")
    val description = listOfNotNull(
        sanitizeLocationText(draft.description),
        sanitizeLocationText(scene),
    ).filter { it.isNotBlank() }.joinToString("\n\n")
    // The title falls back to serviceType when blank, and either is cut to 128 characters.
    return ListingCreateRequest(
        categoryId = category.id,
        templateId = templateId,
        title = draft.title?.takeIf { it.isNotBlank() }?.take(128) ?: draft.serviceType.take(128),
        description = description,
        serviceMode = "OFFLINE",
        cityCode = null,
        priceCents = budgetCents,
        priceUnit = draft.priceUnit,
        acceptanceItems = acceptanceItems,
        coverUrl = coverUrl,
    )
}

/**
 * Labels follow a fixed order and blank values are skipped; headcount is kept whenever it is
 * non-null, including zero.
 */
fun formatSceneDescription(draft: PublishDraft): String {
    return buildList {
        draft.meetingPoint?.takeIf { it.isNotBlank() }?.let { add("碰面点：$it") }
        draft.durationText?.takeIf { it.isNotBlank() }?.let { add("时长：$it") }
        draft.headcount?.let { add("人数：$it") }
        draft.requirements?.takeIf { it.isNotBlank() }?.let { add("要求：$it") }
        draft.sceneExtras
            .filter { it.key.isNotBlank() && it.value.isNotBlank() }
            .forEach { add("${it.key}：${it.value}") }
    }.joinToString(" · ")
}

private val currentPlace = "(?:[我你](?:现在|当前)的位置|当前位置)"
private val currentPlaceReference = Regex("[「『“]?$currentPlace[」』”]?")
/**
 * Matches a whole segment made only of an optional label, an optional lead-in word and the
 * current-place phrase, which may be quoted and end in punctuation.
 */
private val placeholderAddress = Regex(
    "(?:(?:地址|地点|位置|集合点|碰面点)\\s*[：:]\\s*)?" +
        "(?:(?:就)?(?:在|用)\\s*)?[「『“]?$currentPlace[」』”]?[。！!]?",
)

private fun sanitizeLocationText(value: String?): String? {
    // Null, or text with no current-place reference, is returned unchanged.
    if (value == null || !currentPlaceReference.containsMatchIn(value)) return value
    // Drops placeholder segments, removes leftover references from the rest, rejoins, and
    // collapses three or more newlines into one blank line.
    return value
        .lineSequence()
        .map { line ->
            line.split(" · ")
                .filterNot { it.trim().matches(placeholderAddress) }
                .map { it.replace(currentPlaceReference, "") }
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .joinToString(" · ")
        }
        .joinToString(separator = "\n")
        .trim()
        .replace(Regex("\n{3,}"), "\n\n")
}
