/*
 * Defines a runtime exception type that holds only a message.
 */
package com.rennolix.app.feature.activities

class ActivityRequestError(message: String) : RuntimeException(message)
