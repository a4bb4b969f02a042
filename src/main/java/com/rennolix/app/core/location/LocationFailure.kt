/*
 * Lists location failure reasons; SYSTEM_DISABLED prevents the device fallback.
 */
package com.rennolix.app.core.location

enum class LocationFailure { SYSTEM_DISABLED, OFFLINE, SERVICE_UNAVAILABLE, KEY_AUTH, TIMEOUT, NO_CITY, UNAVAILABLE }
