package com.rennolix.app.feature.chat

import android.content.Context
import android.widget.FrameLayout

/**
 * Shared with the call overlay; it adds nothing to FrameLayout beyond the Context constructor.
 */
internal class FrameLayoutContainer(context: Context) : FrameLayout(context)
