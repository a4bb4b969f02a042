/*
 * Serializable saved address record; draft() copies its fields into a new AddressDraft.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class SavedAddress(
    val id: Long,
    val recipient: String,
    val phone: String,
    val address: String,
    val label: String? = null,
    val isDefault: Boolean,
) {
    /**
     * A null label becomes an empty string in the draft.
     */
    fun draft(): AddressDraft =
        AddressDraft(recipient, phone, address, label.orEmpty(), isDefault)
}
