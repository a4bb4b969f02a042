/*
 * Message-less IOException subtype, so callers catching IOException also catch it.
 */
package com.rennolix.app.feature.update

import java.io.IOException

class InvalidUpdateApk : IOException()
