/*
 * The two kinds of call: audio only, or with video.
 */
package com.rennolix.app.feature.chat

enum class CallMode { Audio, Video }
