package com.rennolix.app.feature.industry

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import retrofit2.Retrofit

/**
 * browsePages is built per instance, so cached pages last only as long as this ViewModel.
 */
class IndustryViewModel @Inject constructor(retrofit: Retrofit, val location: IndustryAlertLocation, val browseMemory: IndustryBrowseMemory) : ViewModel() { val api = retrofit.create(IndustryApi::class.java); internal val browsePages = IndustryPageCache() }
