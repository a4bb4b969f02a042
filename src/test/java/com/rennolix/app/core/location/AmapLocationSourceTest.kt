/*
 * Checks AmapLocationSource.currentFix against Robolectric's shadow LocationManager and permission
 * state. The source needs a location permission first and then system location switched on. With
 * both in place it can return a fix carrying the coordinates simulated on the device's
 * LocationManager. PrivacyStore and AgentCityCache share one preferences DataStore.
 */
package com.rennolix.app.core.location

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.rennolix.app.core.data.PrivacyStore
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmapLocationSourceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets a new temp directory, so privacy consent and the cached city never
     * carry over between tests.
     */
    private val store = PreferenceDataStoreFactory.create { Files.createTempDirectory("loc").resolve("p.preferences_pb").toFile() }
    private val privacy = PrivacyStore(store)
    private val source = AmapLocationSource(app, privacy, AgentCityCache(store))

    private val manager = app.getSystemService(LocationManager::class.java)

    @Test fun `a fix needs the permission, then system location switched on`() {
        // With no permission granted, the source reports NeedPermission rather than a failure.
        assertEquals(LocationFix.NeedPermission, runBlocking { source.currentFix() })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse permission alone gets past the permission check, and the disabled system switch
        // then yields SYSTEM_DISABLED.
        shadowOf(manager).setLocationEnabled(false)
        assertEquals(LocationFix.Failed(LocationFailure.SYSTEM_DISABLED), runBlocking { source.currentFix() })
    }

    @Test fun `a failed AMap fix falls back to the device location`() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47; time = 1 })
        // Privacy consent is stored before asking; the fix returned must carry the simulated GPS
        // coordinates 31.23, 121.47.
        runBlocking { privacy.setAgreed(true) }
        val fix = runBlocking { source.currentFix() } as LocationFix.Fix
        assertEquals(31.23 to 121.47, fix.lat to fix.lng)
    }
}
