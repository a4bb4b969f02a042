/*
 * Orders direct messages by ascending id, using compareValues on their ids.
 */
package com.rennolix.app.feature.chat

internal class MergeIdComparator : Comparator<DmMessage> {
    override fun compare(a: DmMessage, b: DmMessage): Int {
        return compareValues(a.id, b.id)
    }
}
