/*
 * Lists two activity tabs, NEARBY and CITY, which carry no data.
 */
package com.rennolix.app.feature.activities

enum class ActivityTab { NEARBY, CITY }
