/*
 * Wires the industry preferences screen to Android runtime permission prompts and keeps the view
 * model's location data refreshed. RefreshIndustryLocation refreshes location whenever the
 * lifecycle resumes. IndustryPreferencesRoute launches the notification and location requests from
 * screen callbacks. A notification result is stored as push consent, and a location grant triggers
 * a forced refresh.
 */
package com.rennolix.app.feature.industry

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.rennolix.app.core.push.IndustryPushConsent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Runs the refresh again on every resume, and the block is cancelled when the lifecycle drops
 * below RESUMED; LaunchedEffect restarts it if the lifecycle or view model changes.
 */
@Composable
internal fun RefreshIndustryLocation(
    viewModel: IndustryViewModel = hiltViewModel(),
) {
    val owner = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(owner, viewModel) {
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Refresh failures are ignored; cancellation still propagates.
            try {
                viewModel.location.refresh()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
            }
        }
    }
}

@Composable
fun IndustryPreferencesRoute(
    onBack: () -> Unit,
    viewModel: IndustryViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both outcomes are stored, so a denial turns push consent off rather than leaving it
    // unchanged.
    val notifications = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        IndustryPushConsent.setEnabled(context, granted)
    }
    val locations =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            if (grants.values.any { it }) {
                // The scope belongs to this composition, so leaving the screen cancels a refresh
                // that is still running.
                scope.launch {
                    // Refresh failures are ignored; cancellation still propagates.
                    try {
                        viewModel.location.refresh(force = true)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                    }
                }
            }
        }
    IndustryPreferencesScreen(
        onBack = onBack,
        onNotificationProgrammaticSync = { notifications.launch(Manifest.permission.POST_NOTIFICATIONS) },
        onRequestLocation = {
            locations.launch(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ),
            )
        },
        viewModel = viewModel,
    )
}
