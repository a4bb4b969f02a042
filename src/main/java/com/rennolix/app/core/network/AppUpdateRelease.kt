/*
 * Serializable release record; releaseNotes defaults to empty when the payload omits it.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AppUpdateRelease(
  val latestBuild: Int,
  val versionName: String,
  val releaseNotes: String = "",
  val url: String,
)
