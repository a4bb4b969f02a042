/*
 * Application class that Hilt uses as the app's dependency-injection root.
 */
package com.rennolix.app

import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt generates the Hilt_RennolixApp superclass that this class extends.
 */
@HiltAndroidApp
class RennolixApp : Hilt_RennolixApp()
