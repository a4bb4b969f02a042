package com.rennolix.app.feature.chat

import android.content.Context
import android.widget.FrameLayout

/**
 * Private to this file; it adds nothing to FrameLayout beyond the Context constructor.
 */
private class FrameLayoutContainer(context: Context) : FrameLayout(context)
