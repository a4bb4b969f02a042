package com.rennolix.app.feature.profile

import androidx.compose.runtime.MutableState
import com.rennolix.app.core.network.AddressDraft
import com.rennolix.app.core.network.SavedAddress

/**
 * A null address sends a null id to saveAddress. The trimmed copy is never written back, so
 * draftState keeps the untrimmed text.
 */
suspend fun saveAddressDraft(
    model: PersonalCenterViewModel,
    address: SavedAddress?,
    draftState: MutableState<AddressDraft>
): List<SavedAddress> {
    // The default flag is kept from the current draft; only the text fields are trimmed.
    return model.saveAddress(address?.id, draftState.value.copy(
        recipient = draftState.value.recipient.trim(),
        phone = draftState.value.phone.trim(),
        address = draftState.value.address.trim(),
        label = draftState.value.label.trim()
    ))
}
