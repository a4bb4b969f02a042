/*
 * Holds a file-private property reference to each activity item's public id.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityItem
import kotlin.reflect.KProperty1

private val PublicIdReference: KProperty1<ActivityItem, String> = ActivityItem::publicId
