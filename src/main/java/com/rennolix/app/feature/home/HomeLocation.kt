/*
 * Shows the home screen's location label in a small pill, and tapping it opens a dialog that
 * explains the current HomeLocationState and offers one action that depends on that state. The
 * action can request location permissions, open the app's settings page when the system will no
 * longer prompt, open the system location settings for a SYSTEM_DISABLED failure, or call
 * onRefresh. Both activity-result launchers call onRefresh when they return, whatever the result,
 * so the caller re-reads permissions and location afterwards. Dialog visibility and the
 * asked-before flag are kept with rememberSaveable, so they survive configuration changes.
 */
package com.rennolix.app.feature.home

import android.Manifest
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import com.rennolix.app.core.designsystem.WarmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.location.LocationFailure

/**
 * Coarse and fine are requested together, and the rationale check below counts the pair as
 * permanently denied only when neither permission offers a rationale.
 */
private val locationPermissions = arrayOf(
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION,
)

/**
 * The state value drives both the chip label and the dialog text, while onRefresh is the single
 * way back to the caller, used by retry and by both launchers.
 */
@Composable
internal fun HomeLocationChip(
    state: HomeLocationState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is also used for its packageName when building the app-settings Intent.
    val context = LocalContext.current
    // Unwrap ContextWrappers to find the hosting Activity, if any.
    val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
        .filterIsInstance<Activity>()
        .firstOrNull()
    // This stays false until the first permission request, because before any request
    // shouldShowRequestPermissionRationale also returns false and would look like a permanent
    // denial.
    var askedBefore by rememberSaveable { mutableStateOf(false) }
    // Set by tapping the chip and cleared by the dismiss request or by either dialog button.
    var showDetails by rememberSaveable { mutableStateOf(false) }

    // The granted-permissions map is ignored, and onRefresh leaves it to the caller to check
    // permissions again.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { onRefresh() }
    // The result code is ignored because returning from a settings screen is enough reason to
    // refresh.
    val settingsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { onRefresh() }

    // A 50 percent corner radius turns the row into a full pill whatever its height.
    val shape = RoundedCornerShape(50)
    Row(
        modifier = modifier
            .clip(shape = shape)
            .background(WarmCard)
            .border(1.dp, warmLine, shape)
            .clickable(onClickLabel = "查看当前位置") { showDetails = true }
            .padding(horizontal = 9.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Icon(
            imageVector = Icons.Outlined.LocationOn,
            contentDescription = null,
            tint = warmOrange,
            modifier = Modifier.size(13.dp),
        )
        Text(
            text = state.label,
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Medium,
            color = warmInk,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }

    if (showDetails) {
        // This is non-null only for Failed, which lets the action checks below test the failure
        // reason without a type check.
        val failure = (state as? HomeLocationState.Failed)?.reason
        val detail = when (state) {
            HomeLocationState.NeedPermission -> "请允许有伴在使用时访问位置。大致位置也可用于识别城市。"
            HomeLocationState.Loading -> "正在获取当前位置…"
            HomeLocationState.Idle -> "可刷新定位以获取当前位置。"
            is HomeLocationState.Located -> state.label
            is HomeLocationState.Failed -> when (state.reason) {
                LocationFailure.SYSTEM_DISABLED -> "请在系统设置中开启定位服务。"
                LocationFailure.OFFLINE -> "请连接 Wi‑Fi 或移动网络后重试。"
                LocationFailure.SERVICE_UNAVAILABLE -> "定位服务暂时无法连接，请稍后重试。"
                LocationFailure.KEY_AUTH -> "高德定位授权异常，请更新应用或联系客服。"
                LocationFailure.TIMEOUT -> "定位响应超时，请稍后重试。"
                LocationFailure.NO_CITY -> "已尝试识别所在城市，请稍后重试。"
                LocationFailure.UNAVAILABLE -> "暂时获取不到位置，请稍后重试。"
            }
        }
        // The branch order matters: NeedPermission comes first, then SYSTEM_DISABLED, then
        // Located, and every other case gets the retry label. For example, Failed(TIMEOUT) shows
        // retry and calls onRefresh.
        val action = when {
            state == HomeLocationState.NeedPermission -> "授权定位"
            failure == LocationFailure.SYSTEM_DISABLED -> "打开设置"
            state is HomeLocationState.Located -> "重新定位"
            else -> "重试"
        }
        AlertDialog(
            onDismissRequest = { showDetails = false },
            title = { Text("当前位置") },
            text = { Text(detail) },
            confirmButton = {
                if (state != HomeLocationState.Loading) {
                    // No confirm button is shown while Loading, so a second request can't start
                    // during one in progress, but the close button stays.
                    TextButton(
                        onClick = {
                            showDetails = false
                            when {
                                state == HomeLocationState.NeedPermission -> {
                                    // Once asked and no rationale is offered, the system won't prompt again,
                                    // so the user is sent to the app's settings page instead.
                                    val permanentlyDenied = askedBefore && activity?.let { current ->
                                        locationPermissions.none {
                                            // The `!= false` check means a missing Activity also
                                            // counts as permanently denied once askedBefore is
                                            // true. For example, on the first tap askedBefore is
                                            // false and the request is made, and after a denial
                                            // with no rationale for either permission the next tap
                                            // opens settings.
                                            ActivityCompat.shouldShowRequestPermissionRationale(current, it)
                                        }
                                    } != false
                                    if (permanentlyDenied) {
                                        // The package URI opens this app's own details page, where
                                        // the user can grant location by hand.
                                        settingsLauncher.launch(
                                            Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", context.packageName, null),
                                            ),
                                        )
                                    } else {
                                        // This is set before launching, so the flag holds even if
                                        // the result never comes back.
                                        askedBefore = true
                                        permissionLauncher.launch(locationPermissions)
                                    }
                                }
                                // This matches the "打开设置" label chosen above, and it opens the
                                // system location-source settings instead of the app's settings
                                // page.
                                failure == LocationFailure.SYSTEM_DISABLED -> {
                                    settingsLauncher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                }
                                else -> onRefresh()
                            }
                        },
                    ) { Text(action) }
                }
            },
            dismissButton = {
                TextButton(onClick = { showDetails = false }) { Text("关闭") }
            },
        )
    }
}
