/*
 * Plain Exception subclass that carries only a message and no cause.
 */
package com.rennolix.app.feature.industry

class IndustryError(message: String) : Exception(message)
