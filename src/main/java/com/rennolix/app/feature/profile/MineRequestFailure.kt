/*
 * An internal IOException subclass that carries only the message it is given.
 */
package com.rennolix.app.feature.profile

import java.io.IOException

internal class MineRequestFailure(message: String) : IOException(message)
