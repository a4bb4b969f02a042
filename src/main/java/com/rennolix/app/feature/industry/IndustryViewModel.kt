/*
 * Hilt-injected view model that builds the IndustryApi client from the authenticated Retrofit
 * instance and holds alert location, browse memory and a page cache.
 */
package com.rennolix.app.feature.industry

import androidx.lifecycle.ViewModel
import com.rennolix.app.di.AuthRetrofit
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import retrofit2.Retrofit

@HiltViewModel
class IndustryViewModel @Inject constructor(@AuthRetrofit retrofit: Retrofit, val location: IndustryAlertLocation, val browseMemory: IndustryBrowseMemory) : ViewModel() { val api = retrofit.create(IndustryApi::class.java); internal val browsePages = IndustryPageCache() }
