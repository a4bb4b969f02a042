/*
 * Enum with two constants, CREATE and MANUAL, carrying no fields or behavior.
 */
package com.rennolix.app.feature.market

enum class PendingPublish { CREATE, MANUAL }
