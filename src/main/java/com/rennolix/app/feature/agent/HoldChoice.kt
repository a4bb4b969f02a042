/*
 * Enumerates the two hold choices, Voice and Text, as plain constants.
 */
package com.rennolix.app.feature.agent

enum class HoldChoice {
    Voice,
    Text,
}
