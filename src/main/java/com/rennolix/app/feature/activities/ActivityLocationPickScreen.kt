/*
 * Shows an AMap map inside Compose so the user can tap a spot, turns the tap back into GPS
 * coordinates and hands it to onSelect only when the button is pressed. The map view is built once
 * per context. One DisposableEffect sets its listeners, passes the lifecycle owner's resume and
 * pause on to it, and destroys it on disposal. When no view can be built, only a notice and the
 * manual-entry button appear.
 */
package com.rennolix.app.feature.activities

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

@Composable
internal fun ActivityLocationPickScreen(
    point: ActivityMapPoint?,
    modifier: Modifier,
    onSelect: (ActivityMapPoint) -> Unit,
    onManual: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Null when the device cannot build a map view, which switches the layout to the text-only
    // branch below.
    val map = remember(context) { activityMapView(context) }
    // Keyed on map, so both the loaded flag and the selection reset whenever a new view instance
    // is remembered.
    var loaded by remember(map) { mutableStateOf(false) }
    var selected by remember(map) { mutableStateOf<ActivityMapPoint?>(null) }
    DisposableEffect(map, lifecycleOwner) {
        if (map == null) return@DisposableEffect onDispose {}
        val aMap = map.map
        var marker: Marker? = null
        aMap.setOnMapLoadedListener {
            loaded = true
            // point is captured when the effect starts; the effect is keyed only on map and
            // lifecycleOwner, so a later change of point does not move the camera.
            if (point != null) aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(convertToAmap(context, point.latitude, point.longitude), 14f))
            else aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(34.7, 105.0), 4f))
        }
        aMap.setOnMapClickListener { latLng ->
            runCatching { convertFromAmap(context, latLng) }.getOrNull()?.let {
                // Only one marker exists at a time; the previous one is removed before the new one
                // is added.
                marker?.remove()
                marker = aMap.addMarker(MarkerOptions().position(latLng))
                selected = it
            }
        }
        // Tracks whether onResume has been sent so each onResume is paired with one onPause.
        // Adding the observer replays ON_RESUME to catch up with the current state, and this flag
        // stops a second call.
        var resumed = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        if (resumed) map.onResume()
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> if (!resumed) {
                    resumed = true
                    map.onResume()
                }

                Lifecycle.Event.ON_PAUSE -> if (resumed) {
                    resumed = false
                    map.onPause()
                }

                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The observer is removed first so no lifecycle event reaches a destroyed view. The
        // listeners are cleared before onDestroy.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            if (resumed) map.onPause()
            aMap.setOnMapLoadedListener(null)
            aMap.setOnMapClickListener(null)
            map.onDestroy()
        }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (map == null) Text("当前设备无法加载地图，仍可填写详细地址。", Modifier.padding(top = 8.dp))
        else {
            Text(if (loaded) "点按地图标记活动地点" else "正在加载地图…")
            // The factory returns the remembered instance, so recomposition reuses the same view.
            AndroidView({ map }, Modifier.fillMaxWidth().weight(1f))
            Button({ selected?.let(onSelect) }, enabled = selected != null, modifier = Modifier.fillMaxWidth()) {
                Text("使用这个地图图标")
            }
        }
        TextButton(onClick = onManual) { Text("手动输入经纬度") }
    }
}

// The map SDK only ships ARM native libraries; other ABIs get no map view.
private fun activityMapView(context: Context): MapView? =
    if (Build.SUPPORTED_ABIS.any { it.startsWith("arm") }) try {
        // These privacy calls come before the MapView is built; onCreate gets an empty Bundle
        // because there is no saved state.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)
        MapView(context).also { it.onCreate(Bundle()) }
    } catch (e: RuntimeException) {
        null
    } catch (e: LinkageError) {
        null
    } else null

// Inverts convertToAmap by a few fixed-point iterations.
private fun convertFromAmap(context: Context, input: LatLng): ActivityMapPoint {
    var latitude = input.latitude
    var longitude = input.longitude
    // Each pass moves the guess by the remaining error. With a constant offset d, the first pass
    // gives input − d, which converts back to exactly input; the later passes refine this where
    // the offset changes with position.
    repeat(3) {
        val converted = convertToAmap(context, latitude, longitude)
        latitude += input.latitude - converted.latitude
        longitude += input.longitude - converted.longitude
    }
    return ActivityMapPoint(latitude, longitude)
}

private fun convertToAmap(context: Context, latitude: Double, longitude: Double): LatLng {
    val point = LatLng(latitude, longitude)
    // Outside the converter's data area the point passes through unchanged, so convertFromAmap
    // then returns its input.
    return if (!CoordinateConverter.isAMapDataAvailable(latitude, longitude)) point
    else CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS).coord(point).convert()
}
