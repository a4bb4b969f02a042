/*
 * Holds small helpers for the listing-publishing screen. Some helpers read or write single
 * remembered values, such as two Boolean flags and a String for the city field, plus the observed
 * UiState. The other helpers re-run one composable (a step, the progress bar, the city field, the
 * service fields or the whole screen) with the arguments it was first called with. These re-run
 * helpers set the lowest bit of the incoming changed mask and pass it through updateChangedFlags.
 */
package com.rennolix.app.feature.market

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

// Read and write accessors for the remembered states of the city field.
private fun `PublishCityField$lambda$54`(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun `PublishCityField$lambda$55`(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun `PublishCityField$lambda$58`(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun `PublishCityField$lambda$59`(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun `PublishCityField$lambda$68`(state: MutableState<String>): String {
    return state.value
}

/**
 * Reads the State's current value, so each call sees the UiState as it is at the time of the read.
 */
internal fun `PublishListingScreen$lambda$2`(state: State<PublishListingViewModel.UiState>): PublishListingViewModel.UiState {
    return state.value
}

private fun `PublishCityField$lambda$69`(state: MutableState<String>, value: String) {
    state.value = value
}

// Restart lambdas: recompose each step with its original arguments and updated change flags.
private fun `CategoryStep$lambda$15`(
    state: PublishListingViewModel.UiState,
    modifier: Modifier,
    onCategorySelected: (Category) -> Unit,
    onNext: () -> Unit,
    changed: Int,
    defaults: Int,
    composer: Composer,
    invocationChanged: Int,
): Unit {
    // For example, a changed mask of 6 becomes 7 after the or, so bit 0 is always set before
    // updateChangedFlags adjusts the mask.
    CategoryStep(state, modifier, onCategorySelected, onNext, composer, updateChangedFlags(changed or 1), defaults)
    return Unit
}

private fun `InfoStep$lambda$37`(
    state: PublishListingViewModel.UiState,
    modifier: Modifier,
    model: PublishListingViewModel,
    changed: Int,
    defaults: Int,
    composer: Composer,
    invocationChanged: Int,
): Unit {
    // The defaults mask is passed on unchanged, so parameters left at their defaults in the first
    // call stay defaulted when the step runs again.
    InfoStep(state, modifier, model, composer, updateChangedFlags(changed or 1), defaults)
    return Unit
}

private fun `PublishCityField$lambda$77`(
    cityCode: String,
    onCityChange: (String) -> Unit,
    changed: Int,
    composer: Composer,
    invocationChanged: Int,
): Unit {
    // PublishCityField takes no defaults mask, so only the changed flags are adjusted before it
    // runs again.
    PublishCityField(cityCode, onCityChange, composer, updateChangedFlags(changed or 1))
    return Unit
}

private fun `PublishListingScreen$lambda$7`(
    model: PublishListingViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
    changed: Int,
    defaults: Int,
    composer: Composer,
    invocationChanged: Int,
): Unit {
    // The model and both callbacks are the ones captured from the first call, so a re-run cannot
    // swap them.
    PublishListingScreen(model, onDone, onBack, composer, updateChangedFlags(changed or 1), defaults)
    return Unit
}

private fun `PublishProgress$lambda$8`(
    step: Int,
    modifier: Modifier,
    changed: Int,
    defaults: Int,
    composer: Composer,
    invocationChanged: Int,
): Unit {
    PublishProgress(step, modifier, composer, updateChangedFlags(changed or 1), defaults)
    return Unit
}

private fun `ServiceFields$lambda$51`(
    state: PublishListingViewModel.UiState,
    model: PublishListingViewModel,
    changed: Int,
    composer: Composer,
    invocationChanged: Int,
): Unit {
    // As with the city field, only the changed flags are adjusted here, because there is no
    // defaults mask to pass on.
    ServiceFields(state, model, composer, updateChangedFlags(changed or 1))
    return Unit
}
