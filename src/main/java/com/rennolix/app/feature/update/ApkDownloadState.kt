package com.rennolix.app.feature.update

/** State of the system download of an update APK. */
enum class ApkDownloadState { DOWNLOADING, READY, FAILED }
