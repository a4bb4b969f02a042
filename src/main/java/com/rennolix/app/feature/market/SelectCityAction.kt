package com.rennolix.app.feature.market

import androidx.compose.runtime.MutableState

// Picks a city and closes the choice list.
class SelectCityAction(
    private val onCityChange: (String) -> Unit,
    private val code: String,
    private val showChoices: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onCityChange(code)
        // The list closes only after onCityChange has received the code.
        showChoices.value = false
    }
}
