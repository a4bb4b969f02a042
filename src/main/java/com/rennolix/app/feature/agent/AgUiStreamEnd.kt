/*
 * Possible outcomes of reading one AG-UI stream: finished, failed validation, or cut off.
 */
package com.rennolix.app.feature.agent

enum class AgUiStreamEnd { FINISHED, FAILED, INTERRUPTED }
