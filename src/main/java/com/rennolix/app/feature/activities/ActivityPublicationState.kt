/*
 * Immutable snapshot of the activity publishing screen; the view model replaces it by copy on each
 * change, so readers always see one consistent set of fields.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityCategoryOption
import com.rennolix.app.core.network.ActivityCity
import com.rennolix.app.core.network.ActivityPlace
import com.rennolix.app.core.network.ActivitySubmission

/**
 * Starts with loading true and empty lists; only city has no default, so a starting city must
 * always be given.
 */
data class ActivityPublicationState(
    val city: ActivityCity,
    val cities: List<ActivityCity> = emptyList(),
    val categories: List<ActivityCategoryOption> = emptyList(),
    val selectedPlace: ActivityPlace? = null,
    val places: List<ActivityPlace> = emptyList(),
    val query: String = "",
    val form: ActivityPublicationForm = ActivityPublicationForm(),
    val loading: Boolean = true,
    val searching: Boolean = false,
    val saving: Boolean = false,
    val initializationError: Boolean = false,
    val searchError: String? = null,
    val error: String? = null,
    val published: ActivitySubmission? = null,
    val uploadingImage: Boolean = false,
)
