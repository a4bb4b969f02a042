/*
 * Serializable node of a category tree that nests subcategories in children; every property has a
 * default, so input missing any key still decodes.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: Long = 0,
    val parentId: Long? = null,
    val name: String = "",
    val children: List<Category> = emptyList(),
    val template: CategoryTemplate? = null,
    val complianceHint: String? = null,
)
