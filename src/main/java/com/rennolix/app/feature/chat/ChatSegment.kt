/*
 * Names the two chat list segments, sessions and contacts.
 */
package com.rennolix.app.feature.chat

enum class ChatSegment { Sessions, Contacts }
