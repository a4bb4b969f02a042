/*
 * Assembles the activities top app bar from the title, navigation icon and actions. It passes the
 * same picker flag and state holder to each, so they all switch together when the picker opens or
 * the tab changes.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rennolix.app.core.designsystem.WarmBase
import com.rennolix.app.core.designsystem.WarmInk

/**
 * TopAppBar is an experimental Material 3 API, so this opt-in is required to call it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ActivitiesTopBarContent(
    mainTab: Boolean,
    showCityPicker: MutableState<Boolean>,
    state: State<ActivitiesUiState>,
    onOpenDrawer: (() -> Unit)?,
    onBack: () -> Unit,
    onMyActivities: () -> Unit,
    onPublish: (String) -> Unit,
) {
    TopAppBar(
        title = { ActivitiesTitle(mainTab, showCityPicker, state) },
        navigationIcon = { ActivitiesNavigationIcon(onOpenDrawer, showCityPicker, onBack) },
        actions = { ActivitiesActions(onMyActivities, onPublish, state, showCityPicker) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = WarmBase, titleContentColor = WarmInk),
    )
}
