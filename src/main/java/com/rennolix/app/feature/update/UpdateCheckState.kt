/*
 * Three outcomes of an update check: in progress, finished or failed.
 */
package com.rennolix.app.feature.update

internal enum class UpdateCheckState { CHECKING, COMPLETE, FAILED }
