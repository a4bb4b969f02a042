/*
 * Lists four publication pages, visible only inside this module.
 */
package com.rennolix.app.feature.activities

internal enum class PublicationPage { FORM, CITY, ADD_PLACE, PIN }
