/*
 * Holds the most recently stored BrowsePages in one mutable field, which stays null until
 * something assigns it.
 */
package com.rennolix.app.feature.industry

class IndustryPageCache { var last: BrowsePages? = null }
